/*
 * Renders one page of a month calendar. bind stores the page data, the listener and the page
 * index, clears the grid, then adds the styled month label, the back and next buttons, seven
 * weekday header cells and 42 day cells. Day cells start on the Sunday of the week that holds the
 * first of the month, and each gets a type (hidden, selected, active or disabled) plus due-date,
 * event and today flags. Tapping a cell moves the highlight and reports the cell to the listener.
 * bind sets the lateinit data and listener that the helpers and click callbacks read, so it must
 * run first.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MonthView(context: Context, attrs: AttributeSet?) :
  ConstraintLayout(context, attrs) {

  /**
   * Six rows of seven days fit any month: a 31-day month starting on a Saturday needs 6 leading
   * slots plus 31 days, which is 37 cells and more than five rows.
   */
  private val cellCount = 42
  /**
   * Formats only the day of the month, e.g. 7 for the seventh.
   */
  private val standardDateFormat = SimpleDateFormat("d", Locale.US)
  private val weekdayNames = listOf(
    "Sunday",
    "Monday",
    "Tuesday",
    "Wednesday",
    "Thursday",
    "Friday",
    "Saturday"
  )
  private lateinit var listener: MonthViewListener
  private lateinit var calendarViewData: CalendarViewData
  /**
   * Stays null until bind; index 0 disables the back button.
   */
  private var pageIndex: Int? = null
  private val previousButton: ImageView
  private val monthLabel: TextView
  private val nextButton: ImageView
  private val monthGrid: GridLayout
  /**
   * The cell drawn as selected; addDayCells and the click handler set it, and updateSelection
   * clears it.
   */
  private var selectedCell: CalendarCellView? = null
  /**
   * Optional override for today; when null, each build uses the current time.
   */
  private var todaysDate: Calendar? = null

  init {
    // Inflates the layout into this view, and the lookups below depend on it.
    inflate(getContext(), R.layout.sypi_month_view, this)
    findViewById<LinearLayout>(R.id.llMonthViewControlTabs)
    previousButton = findViewById(R.id.ivBackButton)
    monthLabel = findViewById(R.id.tvMonthLabel)
    nextButton = findViewById(R.id.ivNextButton)
    monthGrid = findViewById(R.id.glMonthGrid)
  }

  private fun setMonthLabel(date: Date) {
    val text = DateUtils2.formatMonth(date, 0)
    // Falls back to black when no config manager or styles are present.
    val styleService = calendarViewData.styleService?.styles
    val color =
      styleService?.primaryColor ?: Color.BLACK
    monthLabel.setTextColor(color)
    monthLabel.text = text
    monthLabel.contentDescription = text
  }

  private fun createCellClickListener(): CalendarCellView.OnCellClickListener {
    return object : CalendarCellView.OnCellClickListener {
      override fun onCellClick(ccv: CalendarCellView) {
        // Tapping the already selected cell does nothing, so the listener fires only on a change.
        if (selectedCell == ccv) return
        // The previous selection reverts to the active look before the new cell is marked.
        selectedCell?.markActive()
        ccv.markSelected()
        selectedCell = ccv
        listener.onCellSelected(ccv.cellData)
      }
    }
  }

  private fun getDueDateLabel(date: Date): String {
    val label = calendarViewData.styleService?.getContent(
      "payment",
      "selectDate",
      "calendarDueDateLabel"
    )?.value ?: "DUE"
    // Every day except the due date gets an empty label; the configured text defaults to DUE.
    return if (isDueDate(date)) label else ""
  }

  private fun isDueDate(date: Date): Boolean {
    return DateUtils2.isSameDay(calendarViewData.dueDate, date)
  }

  private fun hasEvent(date: Date): Boolean {
    // Days outside the reference month never report an event.
    if (!isOutOfMonth(date)) {
      for (event in calendarViewData.events) {
        if (DateUtils2.isSameDay(event, date)) {
          return true
        }
      }
    }

    return false
  }

  private fun isOutOfMonth(date: Date): Boolean {
    return !DateUtils2.isSameMonth(calendarViewData.referenceDate, date)
  }

  private fun isSelectedDate(date: Date): Boolean {
    return DateUtils2.isSameDay(calendarViewData.currentSelectedDate, date)
  }

  /**
   * Clears this page's highlighted cell only when the new date lies in a different month; a date
   * in the same month, or no current highlight, leaves the page unchanged.
   */
  fun updateSelection(newSelectedDate: Date) {
    if (selectedCell == null) {
      return
    }

    if (DateUtils2.isSameMonth(calendarViewData.referenceDate, newSelectedDate)) {
      return
    }

    if (!DateUtils2.isSameMonth(calendarViewData.referenceDate, newSelectedDate)) {
      selectedCell?.markActive()
      selectedCell = null
    }
  }

  fun setTodaysDate(cal: Calendar) {
    todaysDate = cal
  }

  private fun updateNavigationButtons() {
    val styleService = calendarViewData.styleService?.styles
    val color =
      styleService?.primaryColor ?: Color.BLACK
    nextButton.setOnClickListener {
      listener.onNext()
    }
    nextButton.setColorFilter(color)
    // On page 0 the back button is greyed, disabled and unhooked; every other index re-enables it
    // and wires it to onBack.
    if (pageIndex == 0) {
      previousButton.setOnClickListener(null)
      previousButton.setColorFilter(Color.LTGRAY)
      previousButton.isEnabled = false
    } else {
      previousButton.isEnabled = true
      previousButton.setOnClickListener {
        listener.onBack()
      }
      previousButton.setColorFilter(color)
    }
  }

  private fun buildDays(date: Date): List<CalendarCellData> {
    val days = mutableListOf<CalendarCellData>()
    // Keeps the reference date so that createDay can test month membership against it.
    val startingPointCalendar = Calendar.getInstance().apply { time = date }
    val today = todaysDate ?: Calendar.getInstance()

    // Grid starts on the Sunday of the week holding the first of the month
    val workingCalendar = Calendar.getInstance().apply {
      time = startingPointCalendar.time

      set(Calendar.DAY_OF_MONTH, 1)

      // DAY_OF_WEEK runs from 1 (Sunday) to 7, so stepping back DAY_OF_WEEK - 1 days lands on
      // Sunday; if the first falls on a Wednesday (4), the grid starts three days earlier.
      add(Calendar.DAY_OF_MONTH, -(get(Calendar.DAY_OF_WEEK) - 1))
    }

    // Produces exactly 42 consecutive days, running on into the following month.
    while (days.size < cellCount) {
      days.add(createDay(startingPointCalendar, today, workingCalendar))
      workingCalendar.add(Calendar.DAY_OF_MONTH, 1)
    }

    return days
  }

  fun bind(
    cvd: CalendarViewData,
    listener: MonthViewListener,
    index: Int
  ) {
    calendarViewData = cvd
    this.listener = listener
    pageIndex = index
    // Clearing first keeps a repeated bind from stacking old cells onto the grid.
    monthGrid.removeAllViews()

    setMonthLabel(cvd.referenceDate)
    updateNavigationButtons()
    addWeekdayHeaders()
    addDayCells(calendarViewData.referenceDate)
  }

  private fun addDayCells(date: Date) {
    for (day in buildDays(date)) {
      val ccv = CalendarCellView(context)
      // Remembers the preselected day so that the first tap elsewhere can revert it.
      if (day.cellType == CalendarCellView.CellType.SELECTED) {
        selectedCell = ccv
      }
      // Each cell gets its own listener object, but all of them share this view's selected-cell
      // state.
      ccv.bind(day, createCellClickListener())
      applyCellLayout(ccv)
      monthGrid.addView(ccv)
    }
  }

  private fun formatDate(workingDate: Date): String {
    return standardDateFormat.format(workingDate)
  }

  private fun addWeekdayHeaders() {
    for ((index, item) in weekdayNames.withIndex()) {
      createWeekdayCell(item).also { cellData ->
        CalendarCellView(context).also { ccv ->
          ccv.bind(cellData, null)
          applyCellLayout(ccv)
          // The explicit indices 0 to 6 place the headers at the front of the grid, ahead of the
          // day cells.
          monthGrid.addView(ccv, index)
        }
      }
    }
  }

  private fun createDay(
    startPoint: Calendar,
    today: Calendar,
    workingCalendar: Calendar
  ): CalendarCellData {
    val currentDate = workingCalendar.time
    val startPointDate = startPoint.time
    val todayDate = today.time
    val ched: CalendarCellView.CellType

    // The branch order sets priority: an out-of-month day is hidden even if selected, and a
    // selected day stays selected even when it is not active.
    when {
      isOutOfMonth(currentDate) ->
        ched = CalendarCellView.CellType.HIDDEN
      isSelectedDate(currentDate) ->
        ched = CalendarCellView.CellType.SELECTED
      isActiveDay(startPointDate, todayDate, currentDate) ->
        ched = CalendarCellView.CellType.ACTIVE
      else ->
        ched = CalendarCellView.CellType.DISABLED
    }

    return CalendarCellData(
      currentDate,
      ched,
      getDueDateLabel(currentDate),
      formatDate(currentDate),
      hasEvent(currentDate),
      isDueDate(currentDate),
      isSameDay(todayDate, currentDate),
      calendarViewData.styleService?.styles
    )
  }

  /**
   * Header cells carry no date and show only the weekday's first letter, e.g. T for both Tuesday
   * and Thursday.
   */
  private fun createWeekdayCell(exampleDate: String): CalendarCellData {
    val styleService = calendarViewData.styleService?.styles
    return CalendarCellData(
      null,
      CalendarCellView.CellType.WEEKDAY,
      "",
      exampleDate.first().toString(),
      false,
      false,
      false,
      styleService
    )
  }

  private fun isSameDay(date: Date, otherDate: Date): Boolean {
    return DateUtils2.isSameDay(date, otherDate)
  }

  private fun isActiveDay(startPoint: Date, today: Date, currentDate: Date): Boolean {
    // A day is active when it is in the reference month and DateUtils2.isBefore does not place it
    // before today.
    return DateUtils2.isSameMonth(startPoint, currentDate) && !DateUtils2.isBefore(currentDate, today)
  }

  private fun applyCellLayout(cell: CalendarCellView) {
    // Each cell takes weight 1 in both its row and column spec, so the cells share the grid's
    // space evenly.
    cell.layoutParams = GridLayout.LayoutParams(
      GridLayout.spec(
        GridLayout.UNDEFINED,
        GridLayout.FILL,
        1f
      ),
      GridLayout.spec(
        GridLayout.UNDEFINED,
        GridLayout.FILL,
        1f
      )
    ).apply {
      setMargins(2, 2, 2, 2)
      setGravity(Gravity.FILL)
    }
  }

  /**
   * Receives back and next presses and day-cell taps; bind supplies the implementation.
   */
  interface MonthViewListener {
    fun onBack()
    fun onNext()
    fun onCellSelected(cellData: CalendarCellData)
  }
}

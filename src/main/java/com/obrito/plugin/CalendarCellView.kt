/*
 * Renders one calendar day cell from a CalendarCellData. bind stores the data and listener, sets
 * both texts, picks a style method by cell type, then may show the event marker. Each style method
 * recolours the text and the circle, and either enables clicks and accessibility or disables them.
 * markActive and markSelected copy the data with a new type and rebind through refresh, so bind
 * must run first. Colours come from the data's styling and fall back to the fixed colour fields
 * when styling is null.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import java.text.SimpleDateFormat
import java.util.Locale

class CalendarCellView(context: Context) : ConstraintLayout(context) {

    interface OnCellClickListener {
        fun onCellClick(cellView: CalendarCellView)
    }

    enum class CellType {
        WEEKDAY,
        ACTIVE,
        SELECTED,
        DISABLED,
        HIDDEN
    }

    var headerText: AppCompatTextView
    var centerText: AppCompatTextView
    var eventMarker: AppCompatImageView
    var circleView: ImageView

    /**
     * Set only in bind; reading it earlier throws, and that includes markActive, markSelected and
     * refresh.
     */
    lateinit var cellData: CalendarCellData
    /**
     * Kept so refresh can rebind with the same listener; the click handler reads it at click time,
     * so replacing it takes effect without re-enabling interaction.
     */
    var listener: OnCellClickListener? = null
    val dateFormat = SimpleDateFormat("EEE, MMMM d yyyy", Locale.US)
    val disabledColor: Int = 0xFFCCCCCC.toInt()
    val defaultTextColor: Int = 0xFF000000.toInt()
    val accentColor: Int = 0xFF00FF00.toInt()

    init {
        LayoutInflater.from(context).inflate(R.layout.sypi_calendar_cell_view, this, true)

        centerText = findViewById(R.id.tvCenterContent)
        headerText = findViewById(R.id.tvHeaderContent)
        eventMarker = findViewById(R.id.ivEventMarker)
        circleView = findViewById(R.id.ivCircle)

        // Smaller text on low-density screens.
        val density = resources.getDisplayMetrics().densityDpi
        if(density < 300) {
            centerText.textSize = 13.0f
            headerText.textSize = 10.0f
        }
    }

    fun bind(cellData: CalendarCellData, listener: OnCellClickListener?) {
        this.cellData = cellData
        this.listener = listener
        centerText.text = cellData.primaryText
        headerText.text = cellData.headerText

        when (cellData.cellType) {
            CellType.WEEKDAY -> applyWeekdayStyle()
            CellType.ACTIVE -> applyActiveStyle()
            CellType.SELECTED -> applySelectedStyle()
            CellType.DISABLED -> applyDisabledStyle()
            CellType.HIDDEN -> applyHiddenStyle()
        }

        // This runs after the style method, so a WEEKDAY cell with hasEvent gets its marker made
        // visible again; when hasEvent is false the marker's visibility is left as it was.
        if (cellData.hasEvent) {
            showEventMarker()
        }
    }

    fun applyActiveStyle() {
        enableInteraction()

        // Due date wins over current day: a cell with both flags gets the due-date colours and no
        // circle, though its content description still ends in ", today".
        if (cellData.isDueDate) {
            applyDueDateStyle()
            return
        }

        if (cellData.isCurrentDay) {
            applyCurrentDayStyle()
            return
        }

        val color = cellData.styling?.onSurfaceColor ?: defaultTextColor
        centerText.setTextColor(color)
        headerText.setTextColor(color)

        circleView.visibility = GONE
        updateContentDescription()
    }

    fun applyWeekdayStyle() {
        // Weekday header cells get no content description and are not clickable; only the center
        // text is coloured.
        disableInteraction()
        val color = cellData.styling?.primaryColor ?: defaultTextColor
        centerText.setTextColor(color)
        headerText.visibility = INVISIBLE
        eventMarker.visibility = INVISIBLE
    }

    fun applyDisabledStyle() {
        disableInteraction()
        val color = cellData.styling?.onSurfaceColor ?: disabledColor
        centerText.setTextColor(color)
        // Both texts are drawn at 38 percent opacity over the chosen colour.
        centerText.alpha = 0.38f
        headerText.setTextColor(color)
        headerText.alpha = 0.38f
    }

    fun enableInteraction() {
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES)
        isClickable = true
        isFocusable = true
        setOnClickListener {
            // The cast holds because the listener is set on this view itself.
            listener?.onCellClick(it as CalendarCellView)
        }
    }

    fun disableInteraction() {
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO)
        setOnClickListener(null)
        isClickable = false
        isFocusable = false
        // Every non-interactive style therefore hides the selection circle.
        circleView.visibility = GONE
    }

    fun applyHiddenStyle() {
        disableInteraction()
        headerText.visibility = GONE
        centerText.visibility = GONE
        eventMarker.visibility = GONE
    }

    fun markActive() {
        // The copy keeps every other field, so flags such as isCurrentDay still apply after the
        // type change.
        cellData = cellData.copy(cellType = CellType.ACTIVE)
        refresh()
    }

    fun applySelectedStyle() {
        enableInteraction()

        val circleColor = cellData.styling?.primaryColor ?: accentColor
        // Without styling the text falls back to a fixed literal rather than defaultTextColor.
        val textColor = cellData.styling?.onPrimaryColor ?: 0xFFFFFFFF.toInt()

        circleView.setColorFilter(circleColor)
        circleView.visibility = VISIBLE
        centerText.setTextColor(textColor)
        headerText.setTextColor(textColor)
        updateContentDescription()
    }

    fun applyCurrentDayStyle() {
        // Called only from applyActiveStyle, which has already enabled interaction.
        val color = cellData.styling?.onQuaternaryColor ?: defaultTextColor
        centerText.setTextColor(color)
        headerText.setTextColor(color)

        val circleColor = cellData.styling?.quaternaryColor ?: disabledColor
        circleView.setColorFilter(circleColor)
        circleView.visibility = VISIBLE
        updateContentDescription()
    }

    fun markSelected() {
        cellData = cellData.copy(cellType = CellType.SELECTED)
        refresh()
    }

    fun applyDueDateStyle() {
        circleView.visibility = GONE

        val color = cellData.styling?.primaryColor ?: defaultTextColor
        headerText.setTextColor(color)
        centerText.setTextColor(color)
        updateContentDescription()
    }

    fun showEventMarker() {
        val color = cellData.styling?.successColor ?: accentColor
        eventMarker.setColorFilter(color)
        eventMarker.visibility = VISIBLE
    }

    fun refresh() {
        bind(cellData, listener)
    }

    fun updateContentDescription() {
        // With no date the previous description is kept unchanged.
        val date = cellData.date ?: return
        val formattedDate = dateFormat.format(date)

        // SELECTED is checked first, so a selected current day reads as the date followed by ".
        // selected"; an ordinary cell reads as the header, a comma, then the date, formatted in US
        // English as weekday, month name, day and year.
        contentDescription = when {
            cellData.cellType == CellType.SELECTED ->
                String.format("%s%s", formattedDate, ". selected")
            cellData.isCurrentDay ->
                String.format("%s%s", formattedDate, ", today")
            else ->
                String.format("%s, %s", cellData.headerText, formattedDate)
        }
    }
}

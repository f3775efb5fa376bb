/*
 * Immutable snapshot of one calendar cell's date, texts, flags and colours; only cellType can be
 * reassigned.
 */
package com.obrito.plugin

import java.util.Date

data class CalendarCellData(
    val date: Date?,
    var cellType: CalendarCellView.CellType,
    val headerText: String = "",
    val primaryText: String = "",
    val hasEvent: Boolean = false,
    val isDueDate: Boolean = false,
    val isCurrentDay: Boolean = false,
    val styling: ThemeStyler?
)

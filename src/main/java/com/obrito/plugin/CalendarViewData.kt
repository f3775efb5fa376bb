/*
 * Holds the month, selection, due date, event days and styles that one calendar page renders.
 */
package com.obrito.plugin

import java.io.Serializable
import java.util.Date

data class CalendarViewData(
  val referenceDate: Date,
  var currentSelectedDate: Date?,
  val dueDate: Date?,
  val events: List<Date>,
  var styleService: ConfigManager?
) : Serializable

// Small replacement for TimeRange of the snap-time-picker library (com.akexorcist.snaptimepicker),
// written for this project from its callers: the first and the last selectable time of a picker.
package com.akexorcist.snaptimepicker

data class TimeRange(val start: TimeValue, val end: TimeValue)

// Small replacement for TimeValue of the snap-time-picker library (com.akexorcist.snaptimepicker),
// written for this project from its callers: an hour and a minute.
package com.akexorcist.snaptimepicker

data class TimeValue(val hour: Int, val minute: Int)

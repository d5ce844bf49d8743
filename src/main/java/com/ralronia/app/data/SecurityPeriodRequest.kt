/*
 * Request body holding an inactivity period counted in months.
 */
package com.ralronia.app.data

data class SecurityPeriodRequest(val inactive_months: Int)

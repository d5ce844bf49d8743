package com.ralronia.app.data

private class HistoryComparator : Comparator<MessageDto> {
    /**
     * Oldest first by creation time; a null element throws.
     */
    override fun compare(o1: MessageDto?, o2: MessageDto?): Int = compareValues(o1!!.created_at, o2!!.created_at)
}

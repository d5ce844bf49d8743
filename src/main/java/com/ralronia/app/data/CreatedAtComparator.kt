/*
 * Orders messages by created_at, with null timestamps sorting before all others.
 */
package com.ralronia.app.data

private class CreatedAtComparator : Comparator<MessageDto> {
    override fun compare(left: MessageDto, right: MessageDto) = compareValues(left.created_at, right.created_at)
}

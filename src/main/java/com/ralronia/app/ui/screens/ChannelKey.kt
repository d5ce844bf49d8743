/*
 * Supplies each channel's id directly as its list item key.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.ChannelDto

internal val channelKey: (ChannelDto) -> Any = { it.id }

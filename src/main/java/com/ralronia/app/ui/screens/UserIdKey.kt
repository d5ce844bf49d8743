/*
 * Returns a user's id for use as a list item key.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.UserDto

private object UserIdKey : (UserDto) -> Any? {
    override fun invoke(it: UserDto): Any? {
        return it.id
    }
}

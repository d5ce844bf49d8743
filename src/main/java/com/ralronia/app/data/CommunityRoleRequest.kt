/*
 * Request body pairing a role name with the rights it grants.
 */
package com.ralronia.app.data

data class CommunityRoleRequest(val role: String, val rights: CommunityRightsDto)

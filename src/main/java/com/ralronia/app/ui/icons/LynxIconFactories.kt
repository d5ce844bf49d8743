/*
 * Wraps each Material icon the app uses in an internal top-level function that returns an
 * ImageVector, so callers reach icons through these functions rather than through the Icons
 * object. Each name is a style prefix plus an icon name. Icons.Default is the same object as
 * Icons.Filled, so the default and filled prefixes draw from one set. Icons from the AutoMirrored
 * sets flip horizontally when the layout direction is right-to-left, and all others keep one
 * orientation. Several icon names appear in two styles, and a few functions return an icon whose
 * name or set differs from what the function name suggests. Those cases are noted where they
 * occur.
 */
package com.ralronia.app.ui.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.FormatAlignLeft
import androidx.compose.material.icons.automirrored.filled.FormatAlignRight
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.Comment
import androidx.compose.material.icons.automirrored.outlined.Message
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CopyAll
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.FlashOff
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.FormatAlignCenter
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Launch
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Reply
import androidx.compose.material.icons.filled.Report
import androidx.compose.material.icons.filled.RestoreFromTrash
import androidx.compose.material.icons.filled.SaveAlt
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.AlternateEmail
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.BatterySaver
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Collections
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.EmojiEmotions
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Logout
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.Sort
import androidx.compose.material.icons.outlined.Subscriptions
import androidx.compose.material.icons.outlined.Tag
import androidx.compose.material.icons.outlined.Translate
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.ui.graphics.vector.ImageVector

// The icon factories that LynxIcons reads: each returns the Material icon of the same name and style.

internal fun autoMirroredFilledArrowBackIcon(): ImageVector = Icons.AutoMirrored.Filled.ArrowBack
/**
 * This arrow comes from the AutoMirrored set, so in a right-to-left layout it points left.
 * defaultKeyboardArrowLeftIcon is not mirrored, so under right-to-left the two arrows point the
 * same way.
 */
internal fun autoMirroredFilledKeyboardArrowRightIcon(): ImageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight
/**
 * Outlined back arrow. Together with the unprefixed filled one above and the rounded one at the
 * end of the list, there are three back-arrow styles, and all of them are auto-mirrored.
 */
internal fun autoMirroredOutlinedArrowBackIcon(): ImageVector = Icons.AutoMirrored.Outlined.ArrowBack
/**
 * A circled plus, as opposed to the bare plus that defaultAddIcon returns on the next line.
 */
internal fun defaultAddCircleIcon(): ImageVector = Icons.Default.AddCircle
internal fun defaultAddIcon(): ImageVector = Icons.Default.Add
internal fun defaultAddPhotoAlternateIcon(): ImageVector = Icons.Default.AddPhotoAlternate
/**
 * The function name leaves out the Format part of the Material name. The icon comes from the plain
 * set, not AutoMirrored, so it looks the same in both layout directions.
 */
internal fun defaultAlignCenterIcon(): ImageVector = Icons.Default.FormatAlignCenter
/**
 * Despite the default prefix, this returns the AutoMirrored Filled FormatAlignLeft. Under a
 * right-to-left layout it is drawn flipped, so it looks like right alignment.
 */
internal fun defaultAlignLeftIcon(): ImageVector = Icons.AutoMirrored.Filled.FormatAlignLeft
/**
 * The reverse of the case above: AutoMirrored Filled FormatAlignRight, which is drawn flipped
 * under right-to-left and then looks like left alignment.
 */
internal fun defaultAlignRightIcon(): ImageVector = Icons.AutoMirrored.Filled.FormatAlignRight
internal fun defaultArchiveIcon(): ImageVector = Icons.Default.Archive
internal fun defaultAttachFileIcon(): ImageVector = Icons.Default.AttachFile
internal fun defaultCalendarMonthIcon(): ImageVector = Icons.Default.CalendarMonth
internal fun defaultCallEndIcon(): ImageVector = Icons.Default.CallEnd
internal fun defaultCameraswitchIcon(): ImageVector = Icons.Default.Cameraswitch
internal fun defaultCampaignIcon(): ImageVector = Icons.Default.Campaign
/**
 * Comes from the Filled set, not from the Outlined set that outlinedChatBubbleOutlineIcon reads
 * for the same icon name.
 */
internal fun defaultChatBubbleOutlineIcon(): ImageVector = Icons.Default.ChatBubbleOutline
internal fun defaultCheckIcon(): ImageVector = Icons.Default.Check
/**
 * Filled Close. outlinedCloseIcon returns the Outlined icon of the same name.
 */
internal fun defaultCloseIcon(): ImageVector = Icons.Default.Close
internal fun defaultCopyAllIcon(): ImageVector = Icons.Default.CopyAll
/**
 * Solid bin. DeleteOutline on the next line is an outlined glyph that still comes from the Filled
 * set.
 */
internal fun defaultDeleteIcon(): ImageVector = Icons.Default.Delete
internal fun defaultDeleteOutlineIcon(): ImageVector = Icons.Default.DeleteOutline
internal fun defaultDescriptionIcon(): ImageVector = Icons.Default.Description
internal fun defaultDoneAllIcon(): ImageVector = Icons.Default.DoneAll
internal fun defaultDownloadIcon(): ImageVector = Icons.Default.Download
internal fun defaultEditIcon(): ImageVector = Icons.Default.Edit
/**
 * FavoriteBorder from the Filled set. outlinedFavoriteBorderIcon returns the Outlined set's
 * version.
 */
internal fun defaultFavoriteBorderIcon(): ImageVector = Icons.Default.FavoriteBorder
/**
 * Icons.Default and Icons.Filled are one object, so this returns the same icon as
 * filledFavoriteIcon.
 */
internal fun defaultFavoriteIcon(): ImageVector = Icons.Default.Favorite
internal fun defaultFlashOffIcon(): ImageVector = Icons.Default.FlashOff
internal fun defaultFlashOnIcon(): ImageVector = Icons.Default.FlashOn
internal fun defaultFullscreenIcon(): ImageVector = Icons.Default.Fullscreen
internal fun defaultGridViewIcon(): ImageVector = Icons.Default.GridView
/**
 * Filled Groups. outlinedGroupsIcon returns the Outlined one.
 */
internal fun defaultGroupsIcon(): ImageVector = Icons.Default.Groups
internal fun defaultHistoryIcon(): ImageVector = Icons.Default.History
internal fun defaultKeyIcon(): ImageVector = Icons.Default.Key
/**
 * The down, left and up arrows come from the plain set and keep their direction under
 * right-to-left, unlike the auto-mirrored right arrow at the top.
 */
internal fun defaultKeyboardArrowDownIcon(): ImageVector = Icons.Default.KeyboardArrowDown
internal fun defaultKeyboardArrowLeftIcon(): ImageVector = Icons.Default.KeyboardArrowLeft
internal fun defaultKeyboardArrowUpIcon(): ImageVector = Icons.Default.KeyboardArrowUp
internal fun defaultKeyboardIcon(): ImageVector = Icons.Default.Keyboard
/**
 * Launch comes from the plain Filled set rather than AutoMirrored, so it keeps one orientation in
 * both layout directions.
 */
internal fun defaultLaunchIcon(): ImageVector = Icons.Default.Launch
internal fun defaultLinkIcon(): ImageVector = Icons.Default.Link
/**
 * Filled closed lock. outlinedLockIcon is the Outlined counterpart, and defaultLockOpenIcon is the
 * opened lock.
 */
internal fun defaultLockIcon(): ImageVector = Icons.Default.Lock
internal fun defaultLockOpenIcon(): ImageVector = Icons.Default.LockOpen
/**
 * Mic and MicOff form an on/off pair, as do FlashOn/FlashOff, Videocam/VideocamOff,
 * Visibility/VisibilityOff and VolumeUp/VolumeOff in this list.
 */
internal fun defaultMicIcon(): ImageVector = Icons.Default.Mic
internal fun defaultMicOffIcon(): ImageVector = Icons.Default.MicOff
internal fun defaultMoreVertIcon(): ImageVector = Icons.Default.MoreVert
/**
 * Filled NotificationsActive and NotificationsOff. The plain Filled Notifications is
 * defaultNotificationsIcon near the end of the list, and the Outlined one is
 * outlinedNotificationsIcon.
 */
internal fun defaultNotificationsActiveIcon(): ImageVector = Icons.Default.NotificationsActive
internal fun defaultNotificationsOffIcon(): ImageVector = Icons.Default.NotificationsOff
internal fun defaultPauseIcon(): ImageVector = Icons.Default.Pause
/**
 * Filled PersonAdd. outlinedPersonAddIcon returns the Outlined version.
 */
internal fun defaultPersonAddIcon(): ImageVector = Icons.Default.PersonAdd
/**
 * Filled PhotoCamera. outlinedPhotoCameraIcon returns the Outlined version.
 */
internal fun defaultPhotoCameraIcon(): ImageVector = Icons.Default.PhotoCamera
internal fun defaultPictureInPictureAltIcon(): ImageVector = Icons.Default.PictureInPictureAlt
internal fun defaultPlayArrowIcon(): ImageVector = Icons.Default.PlayArrow
internal fun defaultRefreshIcon(): ImageVector = Icons.Default.Refresh
/**
 * Reply is the plain Filled icon, not the AutoMirrored one, so its arrow points the same way under
 * right-to-left.
 */
internal fun defaultReplyIcon(): ImageVector = Icons.Default.Reply
internal fun defaultReportIcon(): ImageVector = Icons.Default.Report
internal fun defaultSaveAltIcon(): ImageVector = Icons.Default.SaveAlt
/**
 * Send is also the plain Filled icon and is not mirrored under right-to-left.
 */
internal fun defaultSendIcon(): ImageVector = Icons.Default.Send
internal fun defaultShareIcon(): ImageVector = Icons.Default.Share
internal fun defaultTextFieldsIcon(): ImageVector = Icons.Default.TextFields
internal fun defaultTimerIcon(): ImageVector = Icons.Default.Timer
internal fun defaultVideocamIcon(): ImageVector = Icons.Default.Videocam
internal fun defaultVideocamOffIcon(): ImageVector = Icons.Default.VideocamOff
/**
 * Filled Visibility pair. outlinedVisibilityIcon and outlinedVisibilityOffIcon return the Outlined
 * ones.
 */
internal fun defaultVisibilityIcon(): ImageVector = Icons.Default.Visibility
internal fun defaultVisibilityOffIcon(): ImageVector = Icons.Default.VisibilityOff
/**
 * Plain Filled volume icons, which are not mirrored under right-to-left.
 */
internal fun defaultVolumeOffIcon(): ImageVector = Icons.Default.VolumeOff
internal fun defaultVolumeUpIcon(): ImageVector = Icons.Default.VolumeUp
internal fun defaultZoomInIcon(): ImageVector = Icons.Default.ZoomIn
internal fun defaultZoomOutIcon(): ImageVector = Icons.Default.ZoomOut
/**
 * Reads Icons.Filled directly, which gives the same vectors that Icons.Default gives for the
 * default-prefixed functions.
 */
internal fun filledBookmarkIcon(): ImageVector = Icons.Filled.Bookmark
/**
 * The same icon as defaultFavoriteIcon, because Icons.Default and Icons.Filled are one object.
 */
internal fun filledFavoriteIcon(): ImageVector = Icons.Filled.Favorite
internal fun outlinedAccountCircleIcon(): ImageVector = Icons.Outlined.AccountCircle
internal fun outlinedAlternateEmailIcon(): ImageVector = Icons.Outlined.AlternateEmail
internal fun outlinedBadgeIcon(): ImageVector = Icons.Outlined.Badge
internal fun outlinedBatterySaverIcon(): ImageVector = Icons.Outlined.BatterySaver
/**
 * The empty outlined bookmark, paired with the solid one from filledBookmarkIcon.
 */
internal fun outlinedBookmarkBorderIcon(): ImageVector = Icons.Outlined.BookmarkBorder
internal fun outlinedCampaignIcon(): ImageVector = Icons.Outlined.Campaign
internal fun outlinedChatBubbleOutlineIcon(): ImageVector = Icons.Outlined.ChatBubbleOutline
internal fun outlinedCheckCircleIcon(): ImageVector = Icons.Outlined.CheckCircle
internal fun outlinedCloseIcon(): ImageVector = Icons.Outlined.Close
internal fun outlinedCollectionsIcon(): ImageVector = Icons.Outlined.Collections
internal fun outlinedContentCopyIcon(): ImageVector = Icons.Outlined.ContentCopy
/**
 * Outlined DeleteSweep. The Filled Delete, DeleteOutline and RestoreFromTrash icons are separate
 * functions.
 */
internal fun outlinedDeleteSweepIcon(): ImageVector = Icons.Outlined.DeleteSweep
internal fun outlinedDevicesIcon(): ImageVector = Icons.Outlined.Devices
/**
 * Outlined Edit. defaultEditIcon returns the Filled one.
 */
internal fun outlinedEditIcon(): ImageVector = Icons.Outlined.Edit
internal fun outlinedEmojiEmotionsIcon(): ImageVector = Icons.Outlined.EmojiEmotions
internal fun outlinedFavoriteBorderIcon(): ImageVector = Icons.Outlined.FavoriteBorder
internal fun outlinedGroupsIcon(): ImageVector = Icons.Outlined.Groups
internal fun outlinedHomeIcon(): ImageVector = Icons.Outlined.Home
internal fun outlinedImageIcon(): ImageVector = Icons.Outlined.Image
internal fun outlinedInfoIcon(): ImageVector = Icons.Outlined.Info
internal fun outlinedLockIcon(): ImageVector = Icons.Outlined.Lock
/**
 * The plain Outlined Logout, not the AutoMirrored variant, so it is not flipped under
 * right-to-left.
 */
internal fun outlinedLogoutIcon(): ImageVector = Icons.Outlined.Logout
internal fun outlinedMovieIcon(): ImageVector = Icons.Outlined.Movie
internal fun outlinedNotificationsIcon(): ImageVector = Icons.Outlined.Notifications
internal fun outlinedPaletteIcon(): ImageVector = Icons.Outlined.Palette
internal fun outlinedPeopleIcon(): ImageVector = Icons.Outlined.People
internal fun outlinedPersonAddIcon(): ImageVector = Icons.Outlined.PersonAdd
internal fun outlinedPersonIcon(): ImageVector = Icons.Outlined.Person
internal fun outlinedPhoneAndroidIcon(): ImageVector = Icons.Outlined.PhoneAndroid
internal fun outlinedPhoneIcon(): ImageVector = Icons.Outlined.Phone
internal fun outlinedPhotoCameraIcon(): ImageVector = Icons.Outlined.PhotoCamera
internal fun outlinedQrCode2Icon(): ImageVector = Icons.Outlined.QrCode2
internal fun outlinedSearchIcon(): ImageVector = Icons.Outlined.Search
internal fun outlinedSettingsIcon(): ImageVector = Icons.Outlined.Settings
internal fun outlinedShieldIcon(): ImageVector = Icons.Outlined.Shield
/**
 * The plain Outlined Sort, which is not mirrored under right-to-left.
 */
internal fun outlinedSortIcon(): ImageVector = Icons.Outlined.Sort
internal fun outlinedSubscriptionsIcon(): ImageVector = Icons.Outlined.Subscriptions
internal fun outlinedTagIcon(): ImageVector = Icons.Outlined.Tag
internal fun outlinedTranslateIcon(): ImageVector = Icons.Outlined.Translate
internal fun outlinedVisibilityIcon(): ImageVector = Icons.Outlined.Visibility
internal fun outlinedVisibilityOffIcon(): ImageVector = Icons.Outlined.VisibilityOff
/**
 * The prefix says outlined, but the icon comes from AutoMirrored Outlined, so it is drawn flipped
 * under right-to-left. From here on the entries no longer follow the prefix-then-name order used
 * above.
 */
internal fun outlinedMessageIcon(): ImageVector = Icons.AutoMirrored.Outlined.Message
/**
 * Also from AutoMirrored Outlined, so it flips under right-to-left.
 */
internal fun outlinedCommentIcon(): ImageVector = Icons.AutoMirrored.Outlined.Comment
/**
 * The plain Filled Notifications, which completes the Filled set with NotificationsActive and
 * NotificationsOff.
 */
internal fun defaultNotificationsIcon(): ImageVector = Icons.Default.Notifications
/**
 * Filled RestoreFromTrash, grouped by meaning with the Delete icons above.
 */
internal fun defaultRestoreFromTrashIcon(): ImageVector = Icons.Default.RestoreFromTrash
/**
 * The rounded back arrow, the only icon from a Rounded set in this list, and auto-mirrored like
 * the other two back arrows.
 */
internal fun autoMirroredRoundedArrowBackIcon(): ImageVector = Icons.AutoMirrored.Rounded.ArrowBack

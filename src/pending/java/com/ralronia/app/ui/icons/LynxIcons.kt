package com.ralronia.app.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

/**
 * Holds the app's vector icons as lazily built, shared ImageVectors, grouped by style so call
 * sites pick a variant by its enclosing object.
 */
internal object LynxIcons {
    // Builds a 24x24 round-stroked icon from SVG path data; filled icons also get a black fill and a thinner stroke.
    private fun icon(
        name: String,
        filled: Boolean = false,
        mirrored: Boolean = false,
        vararg paths: String,
    ): ImageVector = ImageVector.Builder(
        name = "Lynx.$name",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
        autoMirror = mirrored,
    ).apply {
        // Each string becomes its own path, drawn in argument order, so later paths paint over
        // earlier ones. Passing no strings yields a blank 24x24 icon.
        paths.forEach { data ->
            addPath(
                pathData = PathParser().parsePathString(data).toNodes(),
                fill = if (filled) SolidColor(Color.Black) else null,
                stroke = SolidColor(Color.Black),
                strokeLineWidth = if (filled) 1.1f else 1.85f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }
    }.build()

    /**
     * Names repeat across groups (Outlined.Close vs Default.Close, Outlined.Edit vs Default.Edit),
     * so importing the wrong group silently gives the other look.
     */
    object Outlined {
        // By default, lazy builds each vector once, on first read and under a lock, so every
        // screen shares one instance and unused icons cost nothing.
        val AccountCircle by lazy { outlinedAccountCircleIcon() }
        val Badge by lazy { outlinedBadgeIcon() }
        val BatterySaver by lazy { outlinedBatterySaverIcon() }
        val PhotoCamera by lazy { outlinedPhotoCameraIcon() }
        val BookmarkBorder by lazy { outlinedBookmarkBorderIcon() }
        val Campaign by lazy { outlinedCampaignIcon() }
        val ChatBubbleOutline by lazy { outlinedChatBubbleOutlineIcon() }
        val CheckCircle by lazy { outlinedCheckCircleIcon() }
        val Collections by lazy { outlinedCollectionsIcon() }
        val ContentCopy by lazy { outlinedContentCopyIcon() }
        val DeleteSweep by lazy { outlinedDeleteSweepIcon() }
        val Devices by lazy { outlinedDevicesIcon() }
        val EmojiEmotions by lazy { outlinedEmojiEmotionsIcon() }
        val AlternateEmail by lazy { outlinedAlternateEmailIcon() }
        val FavoriteBorder by lazy { outlinedFavoriteBorderIcon() }
        val Groups by lazy { outlinedGroupsIcon() }
        val Home by lazy { outlinedHomeIcon() }
        val Image by lazy { outlinedImageIcon() }
        val Info by lazy { outlinedInfoIcon() }
        val Logout by lazy { outlinedLogoutIcon() }
        val Movie by lazy { outlinedMovieIcon() }
        val Notifications by lazy { outlinedNotificationsIcon() }
        val Palette by lazy { outlinedPaletteIcon() }
        val Person by lazy { outlinedPersonIcon() }
        val PersonAdd by lazy { outlinedPersonAddIcon() }
        val People by lazy { outlinedPeopleIcon() }
        val Phone by lazy { outlinedPhoneIcon() }
        val PhoneAndroid by lazy { outlinedPhoneAndroidIcon() }
        val Lock by lazy { outlinedLockIcon() }
        val QrCode2 by lazy { outlinedQrCode2Icon() }
        val Tag by lazy { outlinedTagIcon() }
        val Search by lazy { outlinedSearchIcon() }
        val Settings by lazy { outlinedSettingsIcon() }
        val Shield by lazy { outlinedShieldIcon() }
        val Subscriptions by lazy { outlinedSubscriptionsIcon() }
        val Translate by lazy { outlinedTranslateIcon() }
        val Visibility by lazy { outlinedVisibilityIcon() }
        val VisibilityOff by lazy { outlinedVisibilityOffIcon() }
        val Edit by lazy { outlinedEditIcon() }
        val Sort by lazy { outlinedSortIcon() }
        val Close by lazy { outlinedCloseIcon() }
    }

    /**
     * Same names as the Outlined bookmark and heart outlines, so state toggles can swap between
     * the two groups.
     */
    object Filled {
        val Bookmark by lazy { filledBookmarkIcon() }
        val Favorite by lazy { filledFavoriteIcon() }
    }

    /**
     * Holds the set with the most members, and several names overlap with Outlined, so call sites
     * must qualify which group they mean.
     */
    object Default {
        val Add by lazy { defaultAddIcon() }
        val AddCircle by lazy { defaultAddCircleIcon() }
        val AddPhotoAlternate by lazy { defaultAddPhotoAlternateIcon() }
        val AlignCenter by lazy { defaultAlignCenterIcon() }
        val AlignLeft by lazy { defaultAlignLeftIcon() }
        val AlignRight by lazy { defaultAlignRightIcon() }
        val Archive by lazy { defaultArchiveIcon() }
        val AttachFile by lazy { defaultAttachFileIcon() }
        val CalendarMonth by lazy { defaultCalendarMonthIcon() }
        val CallEnd by lazy { defaultCallEndIcon() }
        val Campaign by lazy { defaultCampaignIcon() }
        val Cameraswitch by lazy { defaultCameraswitchIcon() }
        val ChatBubbleOutline by lazy { defaultChatBubbleOutlineIcon() }
        val Check by lazy { defaultCheckIcon() }
        val Close by lazy { defaultCloseIcon() }
        val CopyAll by lazy { defaultCopyAllIcon() }
        val Delete by lazy { defaultDeleteIcon() }
        val DeleteOutline by lazy { defaultDeleteOutlineIcon() }
        val Description by lazy { defaultDescriptionIcon() }
        val DoneAll by lazy { defaultDoneAllIcon() }
        val Download by lazy { defaultDownloadIcon() }
        val Edit by lazy { defaultEditIcon() }
        val Favorite by lazy { defaultFavoriteIcon() }
        val FavoriteBorder by lazy { defaultFavoriteBorderIcon() }
        val FlashOff by lazy { defaultFlashOffIcon() }
        val FlashOn by lazy { defaultFlashOnIcon() }
        val Fullscreen by lazy { defaultFullscreenIcon() }
        val GridView by lazy { defaultGridViewIcon() }
        val Groups by lazy { defaultGroupsIcon() }
        val History by lazy { defaultHistoryIcon() }
        val Keyboard by lazy { defaultKeyboardIcon() }
        val KeyboardArrowLeft by lazy { defaultKeyboardArrowLeftIcon() }
        val KeyboardArrowUp by lazy { defaultKeyboardArrowUpIcon() }
        val KeyboardArrowDown by lazy { defaultKeyboardArrowDownIcon() }
        val Launch by lazy { defaultLaunchIcon() }
        val Link by lazy { defaultLinkIcon() }
        val Lock by lazy { defaultLockIcon() }
        val LockOpen by lazy { defaultLockOpenIcon() }
        val Mic by lazy { defaultMicIcon() }
        val MicOff by lazy { defaultMicOffIcon() }
        val MoreVert by lazy { defaultMoreVertIcon() }
        val NotificationsActive by lazy { defaultNotificationsActiveIcon() }
        val NotificationsOff by lazy { defaultNotificationsOffIcon() }
        val Pause by lazy { defaultPauseIcon() }
        val PersonAdd by lazy { defaultPersonAddIcon() }
        val PictureInPictureAlt by lazy { defaultPictureInPictureAltIcon() }
        val Key by lazy { defaultKeyIcon() }
        val PhotoCamera by lazy { defaultPhotoCameraIcon() }
        val PlayArrow by lazy { defaultPlayArrowIcon() }
        val Refresh by lazy { defaultRefreshIcon() }
        val Reply by lazy { defaultReplyIcon() }
        val Report by lazy { defaultReportIcon() }
        val SaveAlt by lazy { defaultSaveAltIcon() }
        val Send by lazy { defaultSendIcon() }
        val Share by lazy { defaultShareIcon() }
        val TextFields by lazy { defaultTextFieldsIcon() }
        val Timer by lazy { defaultTimerIcon() }
        val Videocam by lazy { defaultVideocamIcon() }
        val VideocamOff by lazy { defaultVideocamOffIcon() }
        val Visibility by lazy { defaultVisibilityIcon() }
        val VisibilityOff by lazy { defaultVisibilityOffIcon() }
        val VolumeOff by lazy { defaultVolumeOffIcon() }
        val VolumeUp by lazy { defaultVolumeUpIcon() }
        val ZoomIn by lazy { defaultZoomInIcon() }
        val ZoomOut by lazy { defaultZoomOutIcon() }
    }

    /**
     * Nesting here does not mirror anything by itself. Flipping in right-to-left layouts comes
     * only from the mirrored flag passed when the vector is built.
     */
    object AutoMirrored {
        object Outlined {
            val ArrowBack by lazy { autoMirroredOutlinedArrowBackIcon() }
        }

        object Filled {
            val KeyboardArrowRight by lazy { autoMirroredFilledKeyboardArrowRightIcon() }
            val ArrowBack by lazy { autoMirroredFilledArrowBackIcon() }
        }
    }

}

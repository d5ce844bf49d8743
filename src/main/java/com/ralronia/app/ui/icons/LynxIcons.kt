/*
 * Gathers the app's vector icons into nested objects grouped by style: Outlined, Filled, Default,
 * AutoMirrored and Rounded. Each capitalised property builds its ImageVector through a lazy
 * delegate on first read and reuses it after that. The private icon helper turns SVG path strings
 * into a 24 by 24 vector with black, round-capped strokes. Lower-case and alias properties are
 * plain getters that forward to a lazily built property, so every name for an icon hands back that
 * property's instance. No call order is needed, because whichever name is read first triggers the
 * build.
 */
package com.ralronia.app.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

/**
 * Being internal, these icons are visible only inside this module. The JVM initialises each nested
 * object on its first access, but that only creates the lazy delegates; an icon's builder runs
 * when its own property is first read. The icon helper sets the viewport to match the 24dp default
 * size, so one path unit is one dp at that size. Its mirrored flag becomes autoMirror, which flips
 * the drawing horizontally in right-to-left layouts.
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
        // Each path string becomes its own path, drawn in the given order, so later ones paint
        // over earlier ones; passing no strings gives an icon that draws nothing. Since paths is a
        // vararg after two defaulted Booleans, a path string passed right after name would be
        // checked against filled, so callers must give filled and mirrored first or use paths = .
        // Strokes are centred on the path: 1.85 spreads 0.925 units to each side, so an outline at
        // x = 1 reaches x = 0.075 and stays inside the viewport. A filled shape's 1.1 stroke
        // widens it by 0.55 on each side.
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
     * Kotlin's default lazy mode is synchronized, so even when several threads race on the first
     * read of an icon here, its builder runs once and all of them get the same instance.
     */
    object Outlined {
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

        // The same icons under the names the screens read.
        @get:JvmName("accountCircle") val accountCircle: ImageVector get() = AccountCircle
        // Each lower-case alias would compile to the same getter name as its capitalised twin, for
        // example getBatterySaver for both batterySaver and BatterySaver, and the two would clash
        // on the JVM. The JvmName annotations give the alias getters distinct names, and adding an
        // alias without one breaks compilation.
        @get:JvmName("batterySaver") val batterySaver: ImageVector get() = BatterySaver
        @get:JvmName("bookmarkBorder") val bookmarkBorder: ImageVector get() = BookmarkBorder
        @get:JvmName("campaign") val campaign: ImageVector get() = Campaign
        @get:JvmName("chatBubbleOutline") val chatBubbleOutline: ImageVector get() = ChatBubbleOutline
        @get:JvmName("checkCircle") val checkCircle: ImageVector get() = CheckCircle
        @get:JvmName("close") val close: ImageVector get() = Close
        @get:JvmName("collections") val collections: ImageVector get() = Collections
        @get:JvmName("deleteSweep") val deleteSweep: ImageVector get() = DeleteSweep
        @get:JvmName("devices") val devices: ImageVector get() = Devices
        @get:JvmName("emojiEmotions") val emojiEmotions: ImageVector get() = EmojiEmotions
        @get:JvmName("favoriteBorder") val favoriteBorder: ImageVector get() = FavoriteBorder
        @get:JvmName("groups") val groups: ImageVector get() = Groups
        @get:JvmName("image") val image: ImageVector get() = Image
        @get:JvmName("info") val info: ImageVector get() = Info
        @get:JvmName("lock") val lock: ImageVector get() = Lock
        @get:JvmName("logout") val logout: ImageVector get() = Logout
        @get:JvmName("notifications") val notifications: ImageVector get() = Notifications
        @get:JvmName("palette") val palette: ImageVector get() = Palette
        @get:JvmName("people") val people: ImageVector get() = People
        @get:JvmName("personAdd") val personAdd: ImageVector get() = PersonAdd
        @get:JvmName("phone") val phone: ImageVector get() = Phone
        @get:JvmName("qrCode2") val qrCode2: ImageVector get() = QrCode2
        @get:JvmName("search") val search: ImageVector get() = Search
        @get:JvmName("settings") val settings: ImageVector get() = Settings
        @get:JvmName("shield") val shield: ImageVector get() = Shield
        @get:JvmName("subscriptions") val subscriptions: ImageVector get() = Subscriptions
        @get:JvmName("translate") val translate: ImageVector get() = Translate
        @get:JvmName("visibility") val visibility: ImageVector get() = Visibility
        @get:JvmName("visibilityOff") val visibilityOff: ImageVector get() = VisibilityOff
        // Inside Outlined this resolves to the nested LynxIcons.AutoMirrored set, not to an
        // Outlined member, and returns that set's ArrowBack.
        @get:JvmName("arrowBack") val arrowBack: ImageVector get() = AutoMirrored.Outlined.ArrowBack
        // like returns exactly what FavoriteBorder returns; there is no separate like drawing to
        // change.
        @get:JvmName("like") val like: ImageVector get() = FavoriteBorder
        // message and comment are lazy properties of their own, not aliases. They need no JvmName
        // because no capitalised Message or Comment property exists here to clash with their
        // getters.
        val message by lazy { outlinedMessageIcon() }
        val comment by lazy { outlinedCommentIcon() }
    }

    /**
     * Only two icons, each with a lower-case alias that follows the same getter-clash rule as in
     * Outlined.
     */
    object Filled {
        val Bookmark by lazy { filledBookmarkIcon() }
        /**
         * Default.Favorite has its own lazy delegate and a different builder function, so changing
         * one favourite icon does not touch the other.
         */
        val Favorite by lazy { filledFavoriteIcon() }

        // The same icons under the names the screens read.
        @get:JvmName("bookmark") val bookmark: ImageVector get() = Bookmark
        @get:JvmName("favorite") val favorite: ImageVector get() = Favorite
    }

    /**
     * The largest set. Nothing here is built until its property is first read, so an icon that no
     * screen reads costs only its delegate.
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

        // The same icons under the names the screens read.
        @get:JvmName("add") val add: ImageVector get() = Add
        @get:JvmName("addPhotoAlternate") val addPhotoAlternate: ImageVector get() = AddPhotoAlternate
        @get:JvmName("alignCenter") val alignCenter: ImageVector get() = AlignCenter
        @get:JvmName("alignLeft") val alignLeft: ImageVector get() = AlignLeft
        @get:JvmName("alignRight") val alignRight: ImageVector get() = AlignRight
        @get:JvmName("calendarMonth") val calendarMonth: ImageVector get() = CalendarMonth
        @get:JvmName("check") val check: ImageVector get() = Check
        @get:JvmName("close") val close: ImageVector get() = Close
        @get:JvmName("delete") val delete: ImageVector get() = Delete
        @get:JvmName("deleteOutline") val deleteOutline: ImageVector get() = DeleteOutline
        @get:JvmName("description") val description: ImageVector get() = Description
        @get:JvmName("download") val download: ImageVector get() = Download
        @get:JvmName("edit") val edit: ImageVector get() = Edit
        @get:JvmName("favorite") val favorite: ImageVector get() = Favorite
        @get:JvmName("flashOff") val flashOff: ImageVector get() = FlashOff
        @get:JvmName("flashOn") val flashOn: ImageVector get() = FlashOn
        @get:JvmName("groups") val groups: ImageVector get() = Groups
        @get:JvmName("history") val history: ImageVector get() = History
        @get:JvmName("keyboard") val keyboard: ImageVector get() = Keyboard
        @get:JvmName("lock") val lock: ImageVector get() = Lock
        @get:JvmName("lockOpen") val lockOpen: ImageVector get() = LockOpen
        @get:JvmName("mic") val mic: ImageVector get() = Mic
        @get:JvmName("micOff") val micOff: ImageVector get() = MicOff
        @get:JvmName("notificationsActive") val notificationsActive: ImageVector get() = NotificationsActive
        @get:JvmName("notificationsOff") val notificationsOff: ImageVector get() = NotificationsOff
        @get:JvmName("pause") val pause: ImageVector get() = Pause
        @get:JvmName("photoCamera") val photoCamera: ImageVector get() = PhotoCamera
        @get:JvmName("playArrow") val playArrow: ImageVector get() = PlayArrow
        @get:JvmName("reply") val reply: ImageVector get() = Reply
        @get:JvmName("report") val report: ImageVector get() = Report
        @get:JvmName("send") val send: ImageVector get() = Send
        @get:JvmName("share") val share: ImageVector get() = Share
        @get:JvmName("timer") val timer: ImageVector get() = Timer
        @get:JvmName("videocam") val videocam: ImageVector get() = Videocam
        @get:JvmName("videocamOff") val videocamOff: ImageVector get() = VideocamOff
        @get:JvmName("visibility") val visibility: ImageVector get() = Visibility
        @get:JvmName("volumeOff") val volumeOff: ImageVector get() = VolumeOff
        @get:JvmName("volumeUp") val volumeUp: ImageVector get() = VolumeUp
        @get:JvmName("zoomIn") val zoomIn: ImageVector get() = ZoomIn
        @get:JvmName("zoomOut") val zoomOut: ImageVector get() = ZoomOut
        /**
         * play is one more name for PlayArrow, alongside the top-level Play, and all three read
         * the same lazy property.
         */
        @get:JvmName("play") val play: ImageVector get() = PlayArrow
        /**
         * arrowBack, ArrowBack and Back all forward to AutoMirrored.Filled.ArrowBack. ArrowBack
         * and Back carry JvmNames ending in Alias, so their JVM getters are ArrowBackAlias and
         * BackAlias rather than getArrowBack and getBack.
         */
        @get:JvmName("arrowBack") val arrowBack: ImageVector get() = AutoMirrored.Filled.ArrowBack
        @get:JvmName("ArrowBackAlias") val ArrowBack: ImageVector get() = AutoMirrored.Filled.ArrowBack
        @get:JvmName("BackAlias") val Back: ImageVector get() = AutoMirrored.Filled.ArrowBack
        /**
         * Notifications and RestoreDelete are built here directly rather than forwarded.
         * RestoreDelete calls defaultRestoreFromTrashIcon, so the property name and the builder
         * name differ.
         */
        val Notifications by lazy { defaultNotificationsIcon() }
        val RestoreDelete by lazy { defaultRestoreFromTrashIcon() }
    }

    /**
     * Holds the ArrowBack variants that the Outlined and Default aliases and the top-level
     * ArrowLeft forward to.
     */
    object AutoMirrored {
        object Outlined {
            /**
             * Has its own lazy delegate and builder function, apart from
             * AutoMirrored.Filled.ArrowBack.
             */
            val ArrowBack by lazy { autoMirroredOutlinedArrowBackIcon() }
        }

        object Filled {
            val KeyboardArrowRight by lazy { autoMirroredFilledKeyboardArrowRightIcon() }
            val ArrowBack by lazy { autoMirroredFilledArrowBackIcon() }
            /**
             * Here too the JvmName keeps the alias getter from clashing with ArrowBack's
             * getArrowBack.
             */
            @get:JvmName("arrowBack") val arrowBack: ImageVector get() = ArrowBack
        }
    }

    // Single icons and the rounded set that some screens read at the top level.
    val Bell: ImageVector get() = Outlined.Notifications
    /**
     * Like Bell above, these forward to nested members and build nothing themselves. Search reuses
     * Outlined.Search, while Play and Pause come from the Default set.
     */
    val Search: ImageVector get() = Outlined.Search
    val Play: ImageVector get() = Default.PlayArrow
    val Pause: ImageVector get() = Default.Pause
    /**
     * ArrowLeft is yet another name for AutoMirrored.Filled.ArrowBack, the property that
     * Default.arrowBack, ArrowBack and Back also read.
     */
    val ArrowLeft: ImageVector get() = AutoMirrored.Filled.ArrowBack

    /**
     * Rounded has just one icon, exposed in lower case as back. It has its own lazy delegate and
     * builder function, apart from every ArrowBack property in this object.
     */
    object Rounded {
        val back by lazy { autoMirroredRoundedArrowBackIcon() }
    }
}

/*
 * Builds the top-level settings menu as a column of icon rows separated by dividers, with each
 * row's tap handler changing caller-owned MutableState through small setter helpers rather than
 * navigating directly. The caller owns page, devicesBackPage, updatesBackPage and languageDialog,
 * so it decides what each state change shows.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.ralronia.app.data.AuthSessionDto
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.ui.icons.LynxIcons

/**
 * Only reads state and wires callbacks; authSessions is read at tap time to decide whether to
 * trigger a load.
 */
@Composable
internal fun SettingsListContent(
  page: MutableState<SettingsPage>,
  authSessions: List<AuthSessionDto>,
  onLoadAuthSessions: () -> Unit,
  devicesBackPage: MutableState<SettingsPage>,
  updatesBackPage: MutableState<SettingsPage>,
  languageDialog: MutableState<Boolean>,
) {
  SettingsRow(LynxIcons.Outlined.shield, LynxLocale.tr("Конфиденциальность", "Privacy"), LynxLocale.tr("Время захода, подписки, звонки", "Last seen, followers and calls"), tint = Color(0xFF35C76F)) { setSettingsPage(page, SettingsPage.PRIVACY) }
  SettingsDivider()
  SettingsRow(LynxIcons.Outlined.lock, "Безопасность", "Почта, пароль и активные сеансы", tint = Color(0xFF6387FF)) { setSettingsPage(page, SettingsPage.SECURITY) }
  SettingsDivider()
  SettingsRow(LynxIcons.Outlined.deleteSweep, "Данные и память", "Кэш, трафик, автозагрузка и галерея") { setSettingsPage(page, SettingsPage.DATA_STORAGE) }
  SettingsDivider()
  SettingsRow(LynxIcons.Outlined.palette, LynxLocale.tr("Оформление и чаты", "Themes and chats"), LynxLocale.tr("Темы, фон, размеры и стиль интерфейса", "Themes, wallpaper, sizing and interface style"), tint = Color(0xFF9B63FF)) { setSettingsPage(page, SettingsPage.CHAT_APPEARANCE) }
  SettingsDivider()
  SettingsRow(LynxIcons.Outlined.notifications, LynxLocale.tr("Уведомления и звуки", "Notifications and sounds"), LynxLocale.tr("Личные, группы, каналы, истории и звонки", "Private chats, groups, channels, stories and calls"), tint = Color(0xFFFF5574)) { setSettingsPage(page, SettingsPage.NOTIFICATIONS) }
  SettingsDivider()
  // This handler does three things in order: it records MAIN as the back target for the devices
  // page, loads sessions if needed, then switches the page.
  SettingsRow(LynxIcons.Outlined.devices, LynxLocale.tr("Активные сеансы", "Active sessions"), LynxLocale.tr("Устройства, на которых выполнен вход", "Devices signed in to your account"), tint = Color(0xFF35C8E8)) {
    setDevicesBackPage(devicesBackPage, SettingsPage.MAIN)
    // Loading runs only while the list is empty, so a non-empty list is shown as-is on later
    // visits without reloading.
    if (authSessions.isEmpty()) onLoadAuthSessions()
    setSettingsPage(page, SettingsPage.DEVICES)
  }
  SettingsDivider()
  SettingsRow(LynxIcons.Outlined.batterySaver, LynxLocale.tr("Энергосбережение", "Power saving"), LynxLocale.tr("Анимации и визуальная нагрузка Lynx", "Animations and Lynx visual load"), tint = Color(0xFFFF8C32)) { setSettingsPage(page, SettingsPage.POWER_SAVING) }
  SettingsDivider()
  // Like the devices row, the back target is set before the page switch so both writes happen in
  // one tap.
  SettingsRow(LynxIcons.Default.history, "Обновления", "Версии, сборки и история изменений") {
    setUpdatesBackPage(updatesBackPage, SettingsPage.MAIN)
    setSettingsPage(page, SettingsPage.UPDATES)
  }
  SettingsDivider()
  // The subtitle comes from LynxLocale.languageLabel(), and tapping passes true for languageDialog
  // instead of changing page.
  SettingsRow(LynxIcons.Outlined.translate, LynxLocale.tr("Язык", "Language"), LynxLocale.languageLabel(), tint = Color(0xFFB35CFF)) { setLanguageDialog(languageDialog, true) }
  SettingsDivider()
  SettingsRow(LynxIcons.Outlined.info, "О приложении Lynx", "Информация, ссылки и поддержка проекта") { setSettingsPage(page, SettingsPage.ABOUT) }
}

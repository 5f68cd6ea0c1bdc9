package widget

/** The chat room's alert: DialogUtils' dialogs are the app's CustomDialog (title, message, buttons). */
typealias MessageDialog = app.dialog.CustomDialog

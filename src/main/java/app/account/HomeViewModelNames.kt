package app.account

/** The home tab's menu view model under the names its callers use. */
typealias HomeViewModel3 = HomeViewModel
typealias HomeMenuViewModelV2 = HomeViewModel
typealias HomeMenuViewModel = HomeViewModel

/** The home index-data view model under the name its callers use. */
typealias HomeViewModelV2 = HomeViewModel2

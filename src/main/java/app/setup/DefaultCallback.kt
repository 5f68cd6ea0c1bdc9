package app.setup

/**
 * The callback configure() registers with AppConfig.setDefaultCallback. Nothing in this build
 * calls back into it, so it has no members.
 */
class DefaultCallback

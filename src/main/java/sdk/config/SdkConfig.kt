package sdk.config

object SdkConfig {
    // Config
    private const val configVersion = 1

    // Sdk
    var sdkVersion: String = "1.1.6"
        private set

    // BuildType
    enum class BuildType {
        RELEASE, RC, STAGE, DEBUG;

        companion object {
            /**
             * Matching ignores case, and an unmatched string falls back to RELEASE, so parse never
             * throws.
             */
            fun parse(buildTypeStr: String): BuildType {
                return BuildType.entries.find { it.name.lowercase() == buildTypeStr.lowercase() }
                    ?: BuildType.RELEASE
            }
        }

    }

    /**
     * "deployGradle" matches no entry, so this always yields RELEASE.
     */
    private var buildType: BuildType = BuildType.parse("deployGradle")

    // APiMode
    enum class ApiMode {
        REAL, RC, STAGE, DEV;

        companion object {
            fun parse(apiModeStr: String): ApiMode {
                // Case-insensitive like BuildType.parse; an unmatched string yields REAL.
                return ApiMode.entries.find { it.name.lowercase() == apiModeStr.lowercase() }
                    ?: ApiMode.REAL
            }
        }
    }

    var apiMode: ApiMode = ApiMode.parse("real")
        private set

    // The tag the SDK's web view adds to its user agent
    fun getUserAgentTag(): String = sdkVersion

    // Toast text when no app can answer a page's file input
    val noFileChooserMessage: Int = R.string.noFileChooser
}

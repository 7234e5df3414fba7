package model

/**
 * The body of a Jackpot send: the common params and the logs.
 */
class JackpotLogSender(val params: Map<String, String>, val logs: List<Map<String, Any>>)

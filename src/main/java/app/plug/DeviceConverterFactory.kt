package app.plug

import app.converter.JsonConverterFactory

/** The device API's JSON bodies. */
class DeviceConverterFactory : JsonConverterFactory()

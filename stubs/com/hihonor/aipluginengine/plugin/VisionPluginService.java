// Stand-in for the AI engine app's vision plugin service (com.hihonor.aipluginengine): not the engine's code.
package com.hihonor.aipluginengine.plugin;

/**
 * The service that engine versions with the metadata flag isVisionServiceExisted offer; it answers
 * as PluginService does.
 */
public class VisionPluginService extends PluginService {
}

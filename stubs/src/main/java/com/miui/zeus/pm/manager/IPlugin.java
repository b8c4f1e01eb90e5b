package com.miui.zeus.pm.manager;

import com.miui.zeus.utils.Version;

/**
 * Stand-in for the ad plug-in service's loaded plug-in.
 */
public interface IPlugin {
    ClassLoader getClassLoader();

    Version getVersion();
}

/*
 * Inherits all behavior from ModuleBase unchanged, declaring no members of its own.
 */
package com.tortatix.wulin.module;

import com.tortatix.wulin.module.core.ModuleBase;

public class SDKModule extends ModuleBase {
}

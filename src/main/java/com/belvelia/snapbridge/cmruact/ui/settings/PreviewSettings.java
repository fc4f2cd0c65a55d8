package com.belvelia.snapbridge.cmruact.ui.settings;

/**
 * Settings of the pick-out previews. The screens create one but read nothing from it yet.
 */
public final class PreviewSettings {
}

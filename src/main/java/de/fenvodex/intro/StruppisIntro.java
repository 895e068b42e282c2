/*
 * Registers the mod under the id struppis_intro; it has no code.
 */
package de.fenvodex.intro;

import net.minecraftforge.fml.common.Mod;

@Mod("struppis_intro")
public final class StruppisIntro {
}

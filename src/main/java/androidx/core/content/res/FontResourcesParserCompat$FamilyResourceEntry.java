package androidx.core.content.res;

/**
 * What a font-family resource parses to: a provider request or a list of font files.
 */
public interface FontResourcesParserCompat$FamilyResourceEntry {
}

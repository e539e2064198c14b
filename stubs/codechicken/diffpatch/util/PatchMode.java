// Stand-in for the diff/patch library that SrcPatch imports, which no registry here serves.
package codechicken.diffpatch.util;

/**
 * The library's enum also has EXACT, ACCESS and OFFSET.
 */
public enum PatchMode {
    /** A hunk still applies where its lines have moved. */
    FUZZY
}

/*
 * Partition table kinds, written under their uppercase enum names.
 */
package fr.ac6.platform.sdlayout.editor.core;

public enum SDCardType {GPT, DOS, UNKNOWN}

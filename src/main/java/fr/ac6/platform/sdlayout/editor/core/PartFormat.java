/*
 * Partition content formats, where toString gives the lowercase text written in a layout file's
 * Format column. UNKNOWN writes an empty column, which Partition reads back as UNKNOWN.
 */
package fr.ac6.platform.sdlayout.editor.core;

public enum PartFormat {BIN, VFAT, EXT2, EXT3, EXT4, UNKNOWN;
    
    @Override
    public String toString()
    {
        switch(this)
        {
            case BIN:
                return "bin";
            case VFAT:
                return "vfat";
            case EXT2:
                return "ext2";
            case EXT3:
                return "ext3";
            case EXT4:
                return "ext4";
            case UNKNOWN:
                return "";
            default: throw new IllegalArgumentException();
        }
    }
}

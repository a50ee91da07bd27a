/*
 * String constants for the SD card layout files. They cover the partition table kinds, partition
 * types and partition formats, which the parsers compare against lowercased column text. They also
 * hold the empty and "auto" defaults for unset fields. The "ext" format text is read as EXT2.
 */
package fr.ac6.platform.sdlayout.editor;

public interface ISDCardConstants
{
    public static final String TABLE_TYPE_GPT                = "gpt";
    public static final String TABLE_TYPE_DOS                = "dos";
    public static final String PARTITION_TYPE_SYSTEM         = "system";
    public static final String PARTITION_TYPE_FILESYSTEM     = "filesystem";
    public static final String PARTITION_TYPE_BINARY         = "binary";
    public static final String PARTITION_TYPE_SHADOW         = "shadow";
    public static final String PARTITION_FORMAT_BIN          = "bin";
    public static final String PARTITION_FORMAT_VFAT         = "vfat";
    /**
     * Has no enum constant of its own; Partition maps it to EXT2, so it is written back as ext2.
     */
    public static final String PARTITION_FORMAT_EXT          = "ext";
    public static final String PARTITION_FORMAT_EXT2         = "ext2";
    public static final String PARTITION_FORMAT_EXT3         = "ext3";
    public static final String PARTITION_FORMAT_EXT4         = "ext4";
    /**
     * Stands for an unset name or content file, while "auto" is the default start and size.
     */
    public static final String EMPTY_VALUE                   = "";
    public static final String AUTO_VALUE                    = "auto";
}

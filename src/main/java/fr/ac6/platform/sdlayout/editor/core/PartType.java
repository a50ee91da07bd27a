/*
 * Partition roles, where toString gives the lowercase word in the Type column, which Partition
 * parses back to the same constant.
 */
package fr.ac6.platform.sdlayout.editor.core;

public enum PartType {SYSTEM, FILESYSTEM, BINARY, SHADOW;
    
    @Override
    public String toString()
    {
        switch(this)
        {
            case SYSTEM:
                return "system";
            case FILESYSTEM:
                return "filesystem";
            case BINARY:
                return "binary";
            case SHADOW:
                return "shadow";
            default: throw new IllegalArgumentException();
        }
    }
}

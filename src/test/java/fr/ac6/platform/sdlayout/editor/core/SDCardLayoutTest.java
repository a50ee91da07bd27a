/*
 * Unit tests for the tab-separated SD card layout format read and written by SDCardLayout and
 * Partition. Each test writes text into a temporary file with write, loads it through the
 * SDCardLayout file constructor, then checks the card line and every partition with assertCard and
 * assertPart. The texts share the two header blocks, so a test only supplies the card line and the
 * partition lines. Together the tests expect runs of tabs to act as one separator, a save followed
 * by a reload to keep every edit, and unreadable input to fall back to defaults.
 */
package fr.ac6.platform.sdlayout.editor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SDCardLayoutTest {

	/**
	 * Column header for the single card line that follows it: type, size, first sector, partition
	 * count, card name.
	 */
	private static final String HEADER = "Type\tSize(Mb)\tFirst Sector\tPart number\tCard Name\n";
	/**
	 * The "*****" line ends the card section; the next line names the seven partition columns in
	 * the order assertPart checks them.
	 */
	private static final String PART_HEADER = "*****\nPartName\tStart(sector)\tSize(sector)\tType\tContent\tFormat\tBootable\n";

	/**
	 * A fresh directory per test, removed afterwards, so files written by one test never reach
	 * another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String text) throws Exception {
		File file = folder.newFile();
		Files.writeString(file.toPath(), text);
		return file;
	}

	/**
	 * The Content column is read back through getFileName, and the Bootable word through
	 * isBootable as a boolean.
	 */
	private static void assertPart(Partition p, String name, String start, String size, PartType type,
			String content, PartFormat format, boolean bootable) {
		assertEquals(name, p.getPartName());
		assertEquals(start, p.getStart());
		assertEquals(size, p.getSize());
		assertEquals(type, p.getType());
		assertEquals(content, p.getFileName());
		assertEquals(format, p.getFormat());
		assertEquals(bootable, p.isBootable());
	}

	private static void assertCard(SDCardLayout layout, SDCardType type, int size, int firstSector, int parts,
			String name) {
		assertEquals(type, layout.getType());
		assertEquals(size, layout.getSize());
		assertEquals(firstSector, layout.getFirstSector());
		assertEquals(parts, layout.getPartNumber());
		assertEquals(name, layout.getCardName());
	}

	@Test
	public void readsCardAndPartitionsAcrossRepeatedTabs() throws Exception {
		// The doubled and tripled tabs must be skipped, not read as empty fields:
		// "gpt\t\t2048\t\t\t4096" gives GPT, 2048, 4096, and "boot\t\t1024" gives a start of 1024.
		// Lower-case "gpt" still maps to SDCardType.GPT.
		SDCardLayout layout = new SDCardLayout(write(HEADER + "gpt\t\t2048\t\t\t4096\t2\tmycard\n" + PART_HEADER
				+ "boot\t\t1024\t65536\tfilesystem\t\toutput/boot\tvfat\tYes\n"
				+ "rootfs\tauto\t\tauto\tsystem\toutput/rootfs\text4\tNo\n"));

		assertCard(layout, SDCardType.GPT, 2048, 4096, 2, "mycard");
		assertPart(layout.getPart(0), "boot", "1024", "65536", PartType.FILESYSTEM, "output/boot", PartFormat.VFAT, true);
		assertPart(layout.getPart(1), "rootfs", "auto", "auto", PartType.SYSTEM, "output/rootfs", PartFormat.EXT4, false);
	}

	@Test
	public void savedLayoutReadsBackWithItsChanges() throws Exception {
		File file = write(HEADER + "dos\t1024\t2048\t3\tcard\n" + PART_HEADER
				+ "a\tauto\t100\tbinary\tu-boot.bin\tbin\tNo\n"
				+ "b\tauto\t200\tfilesystem\toutput/boot\tvfat\tYes\n"
				+ "c\tauto\tauto\tfilesystem\toutput/rootfs\text3\tNo\n");
		SDCardLayout layout = new SDCardLayout(file);
		layout.setType(SDCardType.GPT);
		layout.setSize(4096);
		layout.setFirstSector(34);
		layout.setCardName("renamed");
		layout.getPart(2).setSize("300");
		// Deleting by index removes "a", then deleting by object removes "b", leaving "c" at index
		// 0 with the size of 300 set on it while it was still at index 2.
		layout.deletePartition(0);
		layout.deletePartition(layout.getPart(0));
		Partition added = layout.addNewPartition();
		added.setPartName("data");
		added.setType(PartType.SHADOW);
		added.setFileName("output/data");
		added.setFormat(PartFormat.EXT2);
		added.setBootable(true);
		// This second new partition is left unedited, so the reload shows the defaults: empty
		// name, "auto" start and size, BINARY, empty content, UNKNOWN format, not bootable.
		layout.addNewPartition();
		layout.saveLayout();

		// A fresh layout read from the same file checks what saveLayout wrote rather than the
		// in-memory object; the count of 3 is "c" plus the two added partitions.
		SDCardLayout read = new SDCardLayout(file);
		assertCard(read, SDCardType.GPT, 4096, 34, 3, "renamed");
		assertPart(read.getPart(0), "c", "auto", "300", PartType.FILESYSTEM, "output/rootfs", PartFormat.EXT3, false);
		assertPart(read.getPart(1), "data", "auto", "auto", PartType.SHADOW, "output/data", PartFormat.EXT2, true);
		assertPart(read.getPart(2), "", "auto", "auto", PartType.BINARY, "", PartFormat.UNKNOWN, false);

		// An empty card name must survive a save and reload as "" and not turn into the "UNKNOW"
		// fallback.
		layout.setCardName("");
		layout.saveLayout();
		assertCard(new SDCardLayout(file), SDCardType.GPT, 4096, 34, 3, "");
	}

	@Test
	public void bootPartIsTheFirstBootableOne() throws Exception {
		SDCardLayout layout = new SDCardLayout(write(HEADER + "dos\t1024\t2048\t3\tcard\n" + PART_HEADER
				+ "a\tauto\t100\tbinary\tu-boot.bin\tbin\tNo\n"
				+ "b\tauto\t200\tfilesystem\toutput/boot\tvfat\tYes\n"
				+ "c\tauto\tauto\tfilesystem\toutput/rootfs\text4\tYes\n"));
		// Both "b" and "c" are bootable; the first one in list order wins, and the very same
		// object is returned.
		assertSame(layout.getPart(1), layout.getBootPart());
		assertEquals(PartFormat.VFAT, layout.getBootPartFormat());

		layout.getPart(1).setBootable(false);
		layout.getPart(2).setBootable(false);
		// With no bootable partition both getters give null.
		assertNull(layout.getBootPart());
		assertNull(layout.getBootPartFormat());
	}

	@Test
	public void missingOrMalformedFileGivesAnEmptyUnknownCard() throws Exception {
		// Two inputs: a file that is never created, and a card line whose size "big" is not a
		// number.
		for (File file : new File[] { new File(folder.getRoot(), "missing.tsv"),
				write(HEADER + "dos\tbig\t2048\t1\tcard\n" + PART_HEADER) }) {
			assertCard(new SDCardLayout(file), SDCardType.UNKNOWN, 0, 0, 0, "UNKNOW");
		}
	}

	@Test
	public void partitionWordsAndShortLines() {
		// Partition also parses a single line. A line with only three fields yields the name
		// "Parse Errory" and defaults everywhere else, even for the 100 given as size.
		assertPart(new Partition("short\tauto\t100"), "Parse Errory", "auto", "auto", PartType.BINARY, "",
				PartFormat.UNKNOWN, false);
		// "swap" is expected to map to SHADOW and "ntfs" to UNKNOWN; "X" reads as bootable.
		assertPart(new Partition("p\tauto\tauto\tswap\tdir\tntfs\tX"), "p", "auto", "auto", PartType.SHADOW, "dir",
				PartFormat.UNKNOWN, true);
		// Type words are matched without regard to case, "EXT" maps to EXT2, and "y" reads as
		// bootable while "no" does not.
		assertPart(new Partition("p\t1\t2\tBINARY\tdir\tEXT\ty"), "p", "1", "2", PartType.BINARY, "dir",
				PartFormat.EXT2, true);
		assertEquals(false, new Partition("p\t1\t2\tbinary\tdir\text2\tno").isBootable());
	}
}

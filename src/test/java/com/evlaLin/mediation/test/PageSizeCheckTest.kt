/*
 * Writes hand-built ELF images into a temporary zip, points the application's sourceDir at it, and
 * checks how ElfScanner.scanApk sorts each library into entries, queue and the keys of lookup and
 * index. Each elf call changes one field of a single program header (type, p_align, machine, class
 * or byte order), so each library exercises one case.
 */
package com.evlaLin.mediation.test

import app.device.ElfScanner
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The 16 KB page check of FragmentOne (app.device.ElfScanner) over an APK with native libraries. */
@RunWith(RobolectricTestRunner::class)
class PageSizeCheckTest {
    @Test
    fun sortsLibrariesByTheAlignmentOfTheirLoadSegments() {
        val app = RuntimeEnvironment.getApplication()
        // Traced through the asserts: an arm64 library whose load segment is aligned to 16 KB or
        // 64 KB lands in entries, in either byte order. A 4 KB alignment, or no PT_LOAD (type 6 is
        // PT_PHDR), lands in queue and index. Another machine (40 is EM_ARM) or a 32-bit class
        // lands in lookup. Ten zero bytes land in index only.
        app.applicationInfo.sourceDir = apk(
            "lib/arm64-v8a/libaligned.so" to elf(ByteOrder.LITTLE_ENDIAN, align = 0x4000),
            "lib/arm64-v8a/libbig.so" to elf(ByteOrder.BIG_ENDIAN, align = 0x10000),
            "lib/arm64-v8a/libold.so" to elf(ByteOrder.LITTLE_ENDIAN, align = 0x1000),
            "lib/arm64-v8a/libnoload.so" to elf(ByteOrder.LITTLE_ENDIAN, align = 0x4000, type = 6),
            "lib/armeabi-v7a/libarm.so" to elf(ByteOrder.LITTLE_ENDIAN, align = 0x1000, machine = 40),
            "lib/x86_64/libelf32.so" to elf(ByteOrder.LITTLE_ENDIAN, align = 0x1000, elfClass = 1),
            "lib/arm64-v8a/libshort.so" to ByteArray(10),
        ).path
        val result = ElfScanner.scanApk(app)
        assertEquals(listOf("lib/arm64-v8a/libaligned.so", "lib/arm64-v8a/libbig.so"), result.entries)
        assertEquals(listOf("lib/arm64-v8a/libold.so", "lib/arm64-v8a/libnoload.so"), result.queue)
        assertEquals(setOf("lib/armeabi-v7a/libarm.so", "lib/x86_64/libelf32.so"), result.lookup.keys)
        assertEquals(setOf("lib/arm64-v8a/libold.so", "lib/arm64-v8a/libnoload.so", "lib/arm64-v8a/libshort.so"), result.index.keys)
    }

    companion object {
        // An ELF64 header and one program header of the given type and p_align.
        fun elf(order: ByteOrder, align: Long, type: Int = 1, machine: Int = 183, elfClass: Int = 2): ByteArray {
            // A 64-byte ELF64 header is followed by one 56-byte program header, and every field
            // not set stays zero. The defaults are machine 183 (EM_AARCH64), class 2 (64-bit) and
            // type 1 (PT_LOAD).
            val b = ByteBuffer.allocate(120).order(order)
            b.put(byteArrayOf(0x7F, 0x45, 0x4C, 0x46, elfClass.toByte(), if (order == ByteOrder.BIG_ENDIAN) 2 else 1))
            // e_machine sits at 18. e_phoff is 64, so the program header follows the header
            // directly, with e_phentsize 56 and e_phnum 1.
            b.putShort(18, machine.toShort()).putLong(32, 64).putShort(54, 56).putShort(56, 1)
            // p_align lies 48 bytes into an Elf64_Phdr, after p_type, p_flags, p_offset, p_vaddr,
            // p_paddr, p_filesz and p_memsz.
            b.putInt(64, type).putLong(64 + 48, align)
            return b.array()
        }

        fun apk(vararg entries: Pair<String, ByteArray>): File {
            val file = File.createTempFile("app", ".apk").apply { deleteOnExit() }
            ZipOutputStream(file.outputStream()).use { zip ->
                for ((name, bytes) in entries) {
                    zip.putNextEntry(ZipEntry(name)); zip.write(bytes); zip.closeEntry()
                }
            }
            return file
        }
    }
}

package app.device

import strings.StringDecoder as StringLookup
import android.content.Context
import android.util.Log
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * Scans the native library entries packed in the APK.
 *
 * Reads the APK once via [ZipFile] and parses every entry that matches the expected
 * name prefix and suffix as an ELF64 file:
 * - entries with a PT_LOAD segment aligned to a multiple of 16 KB are added to [DataBuffer.entries]
 * - entries without such a segment are added to [DataBuffer.queue]; their alignments go to [DataBuffer.index]
 * - short files, missing header fields and read errors are recorded in [DataBuffer.index]
 * - unsupported encodings, non-ELF64, non-AArch64 and out-of-range offsets are recorded in [DataBuffer.lookup]
 *
 * After scanning, if [DataBuffer.queue] is non-empty a summary is logged at
 * ERROR level and the buffer is returned — the caller decides what to do.
 */
object ElfScanner {

    val TAG = StringLookup.decode("", "")

    // ──────────────────────────────────────────────────────────────────────────
    //  Public entry point
    // ──────────────────────────────────────────────────────────────────────────

    fun scanApk(context: Context): DataBuffer {
        val buffer = DataBuffer()
        val sourceDir = context.applicationInfo.sourceDir
        Log.d(TAG, StringLookup.decode("", "") + sourceDir)

        ZipFile(sourceDir).use { zip ->
            zip.entries().let { entries ->
                while (entries.hasMoreElements()) {
                    val entry = entries.nextElement() ?: continue
                    val name = entry.name
                    if (!name.startsWith(StringLookup.decode("", ""))) continue
                    if (!name.endsWith(StringLookup.decode("", ""))) continue
                    Log.d(TAG, StringLookup.decode("", "") + entry.name +
                        StringLookup.decode("", "") + entry.size + StringLookup.decode("", ""))

                    zip.getInputStream(entry).use { scanEntry(entry, it, buffer) }
                }
            }
        }

        Log.d(TAG, StringLookup.decode("", "") + buffer.totalSize() +
            StringLookup.decode("", "") + buffer.entries.size +
            StringLookup.decode("", "") + buffer.queue.size)

        if (buffer.queue.isNotEmpty()) {
            Log.e(TAG, StringLookup.decode("", ""))
            for (name in buffer.queue) {
                Log.e(TAG, StringLookup.decode("", "") + name)
            }
        }

        return buffer
    }

    // ──────────────────────────────────────────────────────────────────────────
    //  Per-entry scan
    // ──────────────────────────────────────────────────────────────────────────

    private fun scanEntry(entry: ZipEntry, input: InputStream?, buffer: DataBuffer) {
        val name = entry.name
        try {
            val bytes = input!!.readBytes()
            if (bytes.size < 64) {
                // Too short for an ELF64 header — record in index
                val reason = StringLookup.decode("", "")
                buffer.index[name] = reason
                Log.w(TAG, name + StringLookup.decode("", "") + reason)
                return
            }

            val bb = ByteBuffer.wrap(bytes)

            // e_ident[5] (EI_DATA) selects the byte order
            val version = bb.get(5).toInt() and 0xFF
            bb.order(
                when (version) {
                    1 -> ByteOrder.LITTLE_ENDIAN
                    2 -> ByteOrder.BIG_ENDIAN
                    else -> {
                        val reason = StringLookup.decode("", "") +
                            version.toString(16)
                        buffer.lookup[name] = reason
                        Log.w(TAG, name + StringLookup.decode("", "") + reason)
                        return
                    }
                }
            )
            Log.d(TAG, StringLookup.decode("", "") + bb.order())

            if (!isElfMagic(bb)) {
                // Not an ELF64 file, record in lookup
                val reason = StringLookup.decode("", "")
                buffer.lookup[name] = reason
                Log.w(TAG, name + StringLookup.decode("", "") + reason)
                return
            }
            Log.d(TAG, StringLookup.decode("", ""))

            val machine = getMachine(bb)
            if (machine != 183) { // EM_AARCH64 = 183
                // Not AArch64, record in lookup
                val reason = StringLookup.decode("", "") +
                    machine.toString(16) + ")"
                buffer.lookup[name] = reason
                Log.w(TAG, name + StringLookup.decode("", "") + reason)
                return
            }
            Log.d(TAG, StringLookup.decode("", ""))

            val isLittle = bb.order() == ByteOrder.LITTLE_ENDIAN
            // e_phoff is the 64-bit field at offset 32
            val e_phoff = if (isLittle) {
                getUnsignedInt(bb, 32) or (getUnsignedInt(bb, 36) shl 32)
            } else {
                getUnsignedInt(bb, 36) or (getUnsignedInt(bb, 32) shl 32)
            }
            val e_phentsize = e_min(54, bb)
            val e_phnum = e_min(56, bb)
            Log.d(TAG, StringLookup.decode("", ""))
            Log.d(TAG, StringLookup.decode("", "") + e_phoff)
            Log.d(TAG, StringLookup.decode("", "") + e_phentsize)
            Log.d(TAG, StringLookup.decode("", "") + e_phnum)
            // Without program header information the alignment cannot be checked
            if (e_phoff == 0L || e_phentsize == 0 || e_phnum == 0) {
                val reason = StringLookup.decode("", "")
                buffer.index[name] = reason
                Log.e(TAG, name + StringLookup.decode("", "") + reason)
                return
            }

            val alignments = mutableListOf<Long>()
            var idx = 0
            while (idx < e_phnum) {
                val phRelpos = idx * e_phentsize
                val phOff = e_phoff + phRelpos
                // Offsets beyond the Int range cannot be addressed in the ByteBuffer
                if (phOff > Int.MAX_VALUE.toLong()) {
                    val reason = StringLookup.decode("", "") + phOff
                    buffer.lookup[name] = reason
                    Log.w(TAG, name + StringLookup.decode("", "") + reason)
                    idx++
                    continue
                }
                val phStart = phOff.toInt()
                // p_align is the 64-bit field at offset 48 of an Elf64_Phdr
                val alignWord0 = phStart + 48
                val alignWord1 = phStart + 52
                if (phStart + 56 > bb.capacity()) {
                    // Program header extends past the end of the file
                    Log.w(TAG, name + StringLookup.decode("", "") + idx +
                        StringLookup.decode("", ""))
                    idx++
                    continue
                }
                val ptype = getUnsignedInt(bb, phStart)
                if (ptype != 1L) { // PT_LOAD
                    idx++
                    continue
                }
                val align = if (isLittle) {
                    bb.getInt(alignWord0).toUInt().toLong() or
                        ((bb.getInt(alignWord1).toUInt().toLong()) shl 32)
                } else {
                    bb.getInt(alignWord1).toUInt().toLong() or
                        ((bb.getInt(alignWord0).toUInt().toLong()) shl 32)
                }
                alignments.add(align)
                Log.d(TAG, StringLookup.decode("", "") + idx + StringLookup.decode("", "") + align +
                    StringLookup.decode("", "") + java.lang.Long.toString(align, 16) + ")")

                if (align >= 16384L && align % 16384L == 0L) { // multiple of 16 KB
                    Log.d(TAG, StringLookup.decode("", "") + idx + StringLookup.decode("", "") + align + StringLookup.decode("", ""))

                    buffer.entries.add(name)
                    Log.d(TAG, StringLookup.decode("", "") + name + StringLookup.decode("", ""))
                    return
                } else {
                    Log.v(TAG, StringLookup.decode("", "") + align + StringLookup.decode("", ""))
                }
                idx++
            }

            // No PT_LOAD segment with 16 KB alignment - record in queue + index
            buffer.queue.add(name)
            val joined = alignments.joinToString()
            val reason = StringLookup.decode("", "") + joined
            buffer.index[name] = reason
            Log.e(TAG, StringLookup.decode("", "") + name + StringLookup.decode("", "") + reason)
        } catch (e: Exception) {
            val reason = e.message ?: StringLookup.decode("", "")
            buffer.index[name] = reason
            Log.e(TAG, name + StringLookup.decode("", "") + reason, e)
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    //  ELF parsing helpers
    // ──────────────────────────────────────────────────────────────────────────

    /** Check first 5 bytes: \x7FELF + class (EI_CLASS @4) == ELFCLASS64 */
    fun isElfMagic(bb: ByteBuffer): Boolean {
        return (bb.get(0).toInt() and 0xFF) == 0x7F &&
               (bb.get(1).toInt() and 0xFF) == 0x45 &&
               (bb.get(2).toInt() and 0xFF) == 0x4C &&
               (bb.get(3).toInt() and 0xFF) == 0x46 &&
               (bb.get(4).toInt() and 0xFF) == 2
    }

    fun getMachine(bb: ByteBuffer): Int {
        return bb.getShort(18).toInt() and 0xFFFF
    }

    fun getUnsignedInt(bb: ByteBuffer, offset: Int): Long {
        return bb.getInt(offset).toUInt().toLong()
    }

    private fun e_min(offset: Int, bb: ByteBuffer): Int {
        return bb.getShort(offset).toInt() and 0xFFFF
    }
}

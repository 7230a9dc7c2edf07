package app.util

import strings.StringDecoder
import android.content.Context
import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * NativeLibScanner
 *
 * Scans the .so files in the app's APK to determine which ones
 * use 0x4000 (16 KB) PT_LOAD alignment.
 *
 * Steps:
 *   1. Read EI_DATA byte to determine endianness
 *   2. Check ELF magic header (7F 45 4C 46) and 64-bit class
 *   3. Validate e_machine (0x00B7 = AArch64 for arm64)
 *   4. Parse program headers, find PT_LOAD (type == 1),
 *      read p_align, check it is a multiple of 0x4000 (16 384 bytes)
 */
object NativeLibScanner {

    val TAG = "".decode("")

    fun scanApk(context: Context): SplitSnapshot {
        val snapshot = SplitSnapshot()
        val apkPath = context.applicationInfo.sourceDir

        Log.d(TAG, "".decode("") + apkPath)

        val zip = ZipFile(apkPath)

        zip.use {
            for (entry in it.entries()) {
                if (!entry.name.startsWith("".decode(""))) continue
                if (!entry.name.endsWith("".decode(""))) continue

                Log.d(TAG, "".decode("") + entry.name + "".decode("") + entry.size + "".decode(""))

                zip.getInputStream(entry).use {
                    inputStream ->
                    try {
                        scanEntry(snapshot, entry, inputStream.readBytes())
                    } catch (e: Exception) {
                        val reason = e.message ?: "".decode("")
                        snapshot.indexes[entry.name] = reason
                        Log.e(TAG, entry.name + "".decode("") + reason, e)
                    }
                }
            }
        }

        Log.d(TAG, "".decode("") + snapshot.totalSize() + "".decode("") + snapshot.keys.size + "".decode("") + snapshot.values.size)

        if (snapshot.values.isNotEmpty()) {
            Log.e(TAG, "".decode(""))
            for (err in snapshot.values) {
                Log.e(TAG, "".decode("") + err)
            }
        }

        return snapshot
    }

    private fun scanEntry(snapshot: SplitSnapshot, entry: ZipEntry, bytes: ByteArray) {
        val name = entry.name

        // Minimum ELF header: 64 bytes
        if (bytes.size < 64) {
            val reason = "".decode("")
            snapshot.indexes[name] = reason
            Log.w(TAG, name + "".decode("") + reason)
            return
        }

        val buf = ByteBuffer.wrap(bytes)

        // EI_DATA: index 5 — encoding (1 = little-endian, 2 = big-endian)
        val eiData = buf.get(5).toInt() and 0xFF
        val byteOrder = when (eiData) {
            1 -> ByteOrder.LITTLE_ENDIAN
            2 -> ByteOrder.BIG_ENDIAN
            else -> {
                val reason = "".decode("") + eiData.toString(16)
                snapshot.counters[name] = reason
                Log.w(TAG, name + "".decode("") + reason)
                return
            }
        }
        buf.order(byteOrder)
        Log.d(TAG, "".decode("") + byteOrder)

        // Validate ELF magic: 7F 45 4C 46
        if (!isElfHeader(buf)) {
            val reason = "".decode("")
            snapshot.counters[name] = reason
            Log.w(TAG, name + "".decode("") + reason)
            return
        }
        Log.d(TAG, "".decode(""))

        // e_machine at offset 0x12 (2 bytes): 0x00B7 = AArch64 (arm64-v8a)
        val machine = readMachine(buf)
        if (machine != 0x00B7) {
            val reason = "".decode("") + machine.toString(16) + ")"
            snapshot.counters[name] = reason
            Log.w(TAG, name + "".decode("") + reason)
            return
        }
        Log.d(TAG, "".decode(""))

        // e_phoff:   offset 0x20 (8 bytes) — program header table start
        // e_phentsize: offset 0x36 (2 bytes) — size of each program header entry
        // e_phnum:   offset 0x38 (2 bytes) — number of program header entries
        val phOff = readLong(buf, 0x20)
        val phEntSize = buf.getShort(0x36).toInt() and 0xFFFF
        val phNum = buf.getShort(0x38).toInt() and 0xFFFF

        Log.d(TAG, "".decode(""))
        Log.d(TAG, "".decode("") + phOff)
        Log.d(TAG, "".decode("") + phEntSize)
        Log.d(TAG, "".decode("") + phNum)

        if (phOff == 0L || phEntSize == 0 || phNum == 0) {
            val reason = "".decode("")
            snapshot.indexes[name] = reason
            Log.e(TAG, name + "".decode("") + reason)
            return
        }

        // Walk program headers looking for PT_LOAD (type == 1) with an align that is a multiple of 0x4000
        val alignValues = mutableListOf<Long>()

        for (i in 0 until phNum) {
            val phBase = phOff + i * phEntSize

            if (phBase > Int.MAX_VALUE) {
                val reason = "".decode("") + phBase
                snapshot.counters[name] = reason
                Log.w(TAG, name + "".decode("") + reason)
                continue
            }

            val base = phBase.toInt()

            // Validate bounds before reading
            if (base + 56 > buf.capacity()) {
                Log.w(TAG, name + "".decode("") + i + "".decode(""))
                continue
            }

            // p_type: offset +0x00 (4 bytes), must be 1 (PT_LOAD)
            val pType = readUnsignedInt(buf, base)
            if (pType != 1L) continue

            // p_align: offset +0x30 (8 bytes, ELF64) — system page alignment
            val pAlign = readLong(buf, base + 0x30)
            alignValues.add(pAlign)

            Log.d(TAG, "".decode("") + i + "".decode("") + pAlign + "".decode("") + pAlign.toString(16) + ")")

            // Target alignment: 0x4000 = 16 384 bytes
            if (pAlign >= 0x4000L && pAlign % 0x4000L == 0L) {
                Log.d(TAG, "".decode("") + i + "".decode("") + pAlign + "".decode(""))
                snapshot.keys.add(name)
                Log.d(TAG, "".decode("") + entry.name + "".decode(""))
                return
            } else {
                Log.v(TAG, "".decode("") + pAlign + "".decode(""))
            }
        }

        // No matching PT_LOAD found
        snapshot.values.add(name)
        val reason = "".decode("") + alignValues.joinToString()
        snapshot.indexes[name] = reason
        Log.e(TAG, "".decode("") + name + "".decode("") + reason)
    }

    // ─── ELF header helpers ──────────────────────────────────────────────

    /** Returns true if the first 5 bytes match ELF magic + 64-bit class. */
    fun isElfHeader(buf: ByteBuffer): Boolean =
        (buf.get(0).toInt() and 0xFF) == 0x7F &&
        (buf.get(1).toInt() and 0xFF) == 0x45 &&   // 'E'
        (buf.get(2).toInt() and 0xFF) == 0x4C &&   // 'L'
        (buf.get(3).toInt() and 0xFF) == 0x46 &&   // 'F'
        (buf.get(4).toInt() and 0xFF) == 0x02      // 64-bit (ELFCLASS64)

    /** Reads a 64-bit value from the buffer at the given offset,
     *  honouring the buffer's current byte order. */
    fun readLong(buf: ByteBuffer, offset: Int): Long {
        val littleEndian = buf.order() == ByteOrder.LITTLE_ENDIAN
        val lo = buf.getInt(offset)
        val hi = buf.getInt(offset + 4)
        return if (littleEndian)
            (hi.toLong() and 0xFFFFFFFFL) shl 32 or (lo.toLong() and 0xFFFFFFFFL)
        else
            (lo.toLong() and 0xFFFFFFFFL) shl 32 or (hi.toLong() and 0xFFFFFFFFL)
    }

    /** e_machine at offset 0x12 — 2 bytes, endian-aware. */
    fun readMachine(buf: ByteBuffer): Int =
        buf.getShort(0x12).toInt() and 0xFFFF

    /** Reads a 32-bit value from the buffer at the given offset
     *  without sign-extension, honouring byte order. */
    fun readUnsignedInt(buf: ByteBuffer, offset: Int): Long =
        buf.getInt(offset).toLong() and 0xFFFFFFFFL
}

/** Decodes an obfuscated string with its key. */
private fun String.decode(key: String): String =
    StringDecoder.decode(this, key)

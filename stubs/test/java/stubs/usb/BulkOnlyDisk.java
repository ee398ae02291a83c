/*
 * Stand-in for the dongle's USB stick (a device): its disk end, the bulk-only-transport SCSI
 * target that answers libaums from a FAT32 disk image. See UsbStick.
 */
package stubs.usb;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The device end of the stand-in for the dongle's USB stick (see {@link UsbStick}): a USB
 * mass-storage "bulk-only transport" (BOT) target with a SCSI direct-access disk behind it,
 * whose blocks (512 bytes) are those of a disk image file.
 *
 * <p>It speaks what the host writes to the OUT endpoint and reads from the IN endpoint:
 * a 31-byte CBW (signature USBC), then the data phase (IN or OUT) of dCBWDataTransferLength
 * bytes, then a 13-byte CSW (signature USBS, same tag, residue, status 0 passed / 1 failed).
 * Data-in replies shorter than the host asked for are padded with zeros (the residue says so),
 * because libaums 0.5.5 keeps reading until it has the whole transfer length.
 *
 * <p>SCSI commands: TEST UNIT READY, REQUEST SENSE, INQUIRY, MODE SENSE(6)/(10), PREVENT ALLOW
 * MEDIUM REMOVAL, START STOP UNIT, READ FORMAT CAPACITIES, READ CAPACITY(10)/(16), READ(10),
 * WRITE(10), VERIFY(10), SYNCHRONIZE CACHE(10). Anything else fails with CHECK CONDITION and
 * sense ILLEGAL REQUEST / INVALID COMMAND OPERATION CODE, as a cheap stick does. Control
 * requests: GET MAX LUN (answers 0) and BULK-ONLY MASS STORAGE RESET.
 *
 * <p>Writes go to the image file itself, so what the app deletes on the stick is gone from the
 * image afterwards (check with mtools: {@code mdir -i IMAGE@@1M ::/}).
 *
 * <p>Every command is recorded in {@link #commandLog()}; all methods are thread-safe (libaums
 * runs in the app's AsyncTasks).
 */
public final class BulkOnlyDisk {

    public static final int BLOCK_SIZE = 512;
    private static final int CBW_SIGNATURE = 0x43425355; // "USBC"
    private static final int CSW_SIGNATURE = 0x53425355; // "USBS"
    private static final int CBW_SIZE = 31;
    private static final int CSW_SIZE = 13;

    private enum Phase { COMMAND, DATA_IN, DATA_OUT, STATUS }

    private final File image;
    private final List<String> log = new ArrayList<>();

    private Phase phase = Phase.COMMAND;
    private int tag;
    private byte[] data = new byte[0]; // data-in reply, or data-out being received
    private int dataPos;
    private int residue;
    private int status;
    private byte[] pendingWriteCdb;

    private int senseKey, senseAsc, senseAscq;
    private boolean writeProtected;
    private boolean broken;
    private String vendor = "Generic";
    private String product = "Flash Disk";
    private String revision = "8.07";

    public BulkOnlyDisk(File image) {
        this.image = image;
    }

    public File image() {
        return image;
    }

    /** A write-protected disk fails WRITE(10) with DATA PROTECT, and says so in MODE SENSE. */
    public synchronized void setWriteProtected(boolean writeProtected) {
        this.writeProtected = writeProtected;
    }

    /** A broken (or pulled) stick stalls every transfer: bulkTransfer returns -1. */
    public synchronized void setBroken(boolean broken) {
        this.broken = broken;
    }

    public synchronized boolean isBroken() {
        return broken;
    }

    /** INQUIRY's vendor (8 chars), product (16) and revision (4); longer text is cut. */
    public synchronized void setInquiry(String vendor, String product, String revision) {
        this.vendor = vendor;
        this.product = product;
        this.revision = revision;
    }

    /** Number of 512-byte blocks: the image's length / 512. */
    public long blockCount() {
        return image.length() / BLOCK_SIZE;
    }

    /** One line a command, in order: "INQUIRY alloc=36", "READ(10) lba=2048 blocks=1", ... */
    public synchronized List<String> commandLog() {
        return new ArrayList<>(log);
    }

    /** The command names seen, each once, in the order first seen: "INQUIRY", "READ(10)", ... */
    public synchronized Set<String> commandNames() {
        Set<String> names = new LinkedHashSet<>();
        for (String line : log) {
            int space = line.indexOf(' ');
            names.add(space < 0 ? line : line.substring(0, space));
        }
        return names;
    }

    public synchronized void clearCommandLog() {
        log.clear();
    }

    /** Back to waiting for a CBW, as after a BULK-ONLY MASS STORAGE RESET. */
    public synchronized void reset() {
        phase = Phase.COMMAND;
        data = new byte[0];
        dataPos = 0;
        pendingWriteCdb = null;
    }

    // ---------------------------------------------------------------- USB transfers

    /** Host to device on the bulk OUT endpoint. Returns bytes taken, or -1 (stall). */
    public synchronized int bulkOut(byte[] buffer, int offset, int length) {
        if (broken || length < 0) {
            return -1;
        }
        switch (phase) {
            case COMMAND:
                return receiveCbw(buffer, offset, length);
            case DATA_OUT: {
                int n = Math.min(length, data.length - dataPos);
                System.arraycopy(buffer, offset, data, dataPos, n);
                dataPos += n;
                if (dataPos == data.length) {
                    finishWrite();
                }
                return n;
            }
            default:
                log.add("PROTOCOL-ERROR bulk OUT of " + length + " bytes in phase " + phase);
                return -1;
        }
    }

    /** Device to host on the bulk IN endpoint. Returns bytes given, or -1 (stall). */
    public synchronized int bulkIn(byte[] buffer, int offset, int length) {
        if (broken || length < 0) {
            return -1;
        }
        switch (phase) {
            case DATA_IN: {
                int n = Math.min(length, data.length - dataPos);
                System.arraycopy(data, dataPos, buffer, offset, n);
                dataPos += n;
                if (dataPos == data.length) {
                    phase = Phase.STATUS;
                }
                return n;
            }
            case STATUS: {
                if (length < CSW_SIZE) {
                    log.add("PROTOCOL-ERROR CSW read with only " + length + " bytes");
                    return -1;
                }
                ByteBuffer csw = ByteBuffer.wrap(buffer, offset, CSW_SIZE).order(ByteOrder.LITTLE_ENDIAN);
                csw.putInt(CSW_SIGNATURE).putInt(tag).putInt(residue).put((byte) status);
                phase = Phase.COMMAND;
                return CSW_SIZE;
            }
            default:
                log.add("PROTOCOL-ERROR bulk IN of " + length + " bytes in phase " + phase);
                return -1;
        }
    }

    /**
     * A control transfer on endpoint 0. GET MAX LUN (0xA1/0xFE) answers one byte 0; BULK-ONLY
     * MASS STORAGE RESET (0x21/0xFF) resets the transport. Others stall (-1).
     */
    public synchronized int controlTransfer(int requestType, int request, int value, int index,
                                            byte[] buffer, int offset, int length) {
        if (broken) {
            return -1;
        }
        if ((requestType & 0xff) == 0xa1 && (request & 0xff) == 0xfe) {
            log.add("GET-MAX-LUN");
            if (buffer == null || length < 1) {
                return -1;
            }
            buffer[offset] = 0;
            return 1;
        }
        if ((requestType & 0xff) == 0x21 && (request & 0xff) == 0xff) {
            log.add("MASS-STORAGE-RESET");
            reset();
            return 0;
        }
        log.add(String.format("CONTROL-UNSUPPORTED type=0x%02x request=0x%02x", requestType & 0xff, request & 0xff));
        return -1;
    }

    // ---------------------------------------------------------------- bulk-only transport

    private int receiveCbw(byte[] buffer, int offset, int length) {
        ByteBuffer cbw = ByteBuffer.wrap(buffer, offset, length).slice().order(ByteOrder.LITTLE_ENDIAN);
        if (length != CBW_SIZE || cbw.getInt(0) != CBW_SIGNATURE) {
            log.add("PROTOCOL-ERROR not a CBW (" + length + " bytes)");
            return -1;
        }
        tag = cbw.getInt(4);
        int transferLength = cbw.getInt(8);
        boolean directionIn = (cbw.get(12) & 0x80) != 0;
        int lun = cbw.get(13) & 0x0f;
        byte[] cdb = new byte[16];
        for (int i = 0; i < 16; i++) {
            cdb[i] = cbw.get(15 + i);
        }
        status = 0;
        residue = 0;
        dataPos = 0;
        if (transferLength < 0) {
            transferLength = Integer.MAX_VALUE; // nonsense; reply as if huge and let residue tell
        }

        if (transferLength > 0 && !directionIn) {
            // data-out: take the data first, run the command when it is all here
            if ((cdb[0] & 0xff) == 0x2a && lun == 0) {
                pendingWriteCdb = cdb;
                data = new byte[transferLength];
                phase = Phase.DATA_OUT;
            } else {
                log.add(String.format("UNSUPPORTED-OUT opcode=0x%02x", cdb[0] & 0xff));
                fail(0x05, 0x20, 0x00);
                data = new byte[transferLength]; // swallowed
                phase = Phase.DATA_OUT;
                pendingWriteCdb = null;
            }
            return length;
        }

        byte[] reply = lun == 0 ? execute(cdb, transferLength) : unsupportedLun(lun);
        if (transferLength > 0) {
            byte[] sent = new byte[transferLength];
            int n = Math.min(reply == null ? 0 : reply.length, transferLength);
            if (n > 0) {
                System.arraycopy(reply, 0, sent, 0, n);
            }
            residue = transferLength - n;
            data = sent;
            phase = Phase.DATA_IN;
        } else {
            data = new byte[0];
            phase = Phase.STATUS;
        }
        return length;
    }

    private byte[] unsupportedLun(int lun) {
        log.add("LUN-UNSUPPORTED lun=" + lun);
        fail(0x05, 0x25, 0x00); // LOGICAL UNIT NOT SUPPORTED
        return null;
    }

    private void fail(int key, int asc, int ascq) {
        status = 1;
        senseKey = key;
        senseAsc = asc;
        senseAscq = ascq;
    }

    private void finishWrite() {
        byte[] cdb = pendingWriteCdb;
        pendingWriteCdb = null;
        phase = Phase.STATUS;
        if (cdb == null) {
            return; // data of an unsupported command, already failed
        }
        long lba = be32(cdb, 2);
        int blocks = be16(cdb, 7);
        log.add("WRITE(10) lba=" + lba + " blocks=" + blocks);
        if (writeProtected) {
            fail(0x07, 0x27, 0x00); // DATA PROTECT / WRITE PROTECTED
            return;
        }
        long bytes = (long) blocks * BLOCK_SIZE;
        if (bytes != data.length) {
            log.add("PHASE-ERROR WRITE(10) of " + bytes + " bytes with " + data.length + " bytes of data");
            status = 2;
            return;
        }
        if (lba + blocks > blockCount()) {
            fail(0x05, 0x21, 0x00); // LOGICAL BLOCK ADDRESS OUT OF RANGE
            return;
        }
        try (RandomAccessFile file = new RandomAccessFile(image, "rw")) {
            file.seek(lba * BLOCK_SIZE);
            file.write(data, 0, data.length);
        } catch (IOException e) {
            log.add("WRITE-ERROR " + e);
            fail(0x03, 0x0c, 0x00); // MEDIUM ERROR / WRITE ERROR
        }
    }

    // ---------------------------------------------------------------- SCSI commands

    private byte[] execute(byte[] cdb, int transferLength) {
        int opcode = cdb[0] & 0xff;
        switch (opcode) {
            case 0x00:
                log.add("TEST-UNIT-READY");
                return null;
            case 0x03: {
                int alloc = cdb[4] & 0xff;
                log.add("REQUEST-SENSE alloc=" + alloc);
                byte[] sense = new byte[18];
                sense[0] = 0x70;
                sense[2] = (byte) senseKey;
                sense[7] = 10;
                sense[12] = (byte) senseAsc;
                sense[13] = (byte) senseAscq;
                senseKey = senseAsc = senseAscq = 0;
                return cut(sense, alloc);
            }
            case 0x12: {
                int alloc = be16(cdb, 3); // SPC-3+: bytes 3-4; SPC-2 hosts put it in byte 4 only
                log.add("INQUIRY alloc=" + alloc + ((cdb[1] & 1) != 0 ? " evpd" : ""));
                if ((cdb[1] & 1) != 0) {
                    fail(0x05, 0x24, 0x00); // INVALID FIELD IN CDB: no vital product data pages
                    return null;
                }
                byte[] inquiry = new byte[36];
                inquiry[0] = 0x00;          // connected, direct-access block device
                inquiry[1] = (byte) 0x80;   // removable
                inquiry[2] = 0x04;          // SPC-2
                inquiry[3] = 0x02;          // response data format 2
                inquiry[4] = 31;            // additional length
                ascii(inquiry, 8, 8, vendor);
                ascii(inquiry, 16, 16, product);
                ascii(inquiry, 32, 4, revision);
                return cut(inquiry, alloc);
            }
            case 0x1a: {
                int alloc = cdb[4] & 0xff;
                log.add(String.format("MODE-SENSE(6) page=0x%02x alloc=%d", cdb[2] & 0x3f, alloc));
                byte[] header = {3, 0, (byte) (writeProtected ? 0x80 : 0), 0};
                return cut(header, alloc);
            }
            case 0x5a: {
                int alloc = be16(cdb, 7);
                log.add(String.format("MODE-SENSE(10) page=0x%02x alloc=%d", cdb[2] & 0x3f, alloc));
                byte[] header = {0, 6, 0, (byte) (writeProtected ? 0x80 : 0), 0, 0, 0, 0};
                return cut(header, alloc);
            }
            case 0x1e:
                log.add("PREVENT-ALLOW-MEDIUM-REMOVAL prevent=" + (cdb[4] & 3));
                return null;
            case 0x1b:
                log.add("START-STOP-UNIT start=" + (cdb[4] & 1) + " loej=" + ((cdb[4] >> 1) & 1));
                return null;
            case 0x23: {
                int alloc = be16(cdb, 7);
                log.add("READ-FORMAT-CAPACITIES alloc=" + alloc);
                ByteBuffer b = ByteBuffer.allocate(12).order(ByteOrder.BIG_ENDIAN);
                b.putInt(8).putInt((int) blockCount()).putInt(0x02000000 | BLOCK_SIZE);
                return cut(b.array(), alloc);
            }
            case 0x25: {
                log.add("READ-CAPACITY(10)");
                ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
                b.putInt((int) Math.min(blockCount() - 1, 0xffffffffL)).putInt(BLOCK_SIZE);
                return b.array();
            }
            case 0x9e: {
                if ((cdb[1] & 0x1f) != 0x10) {
                    break;
                }
                int alloc = (int) be32(cdb, 10);
                log.add("READ-CAPACITY(16) alloc=" + alloc);
                ByteBuffer b = ByteBuffer.allocate(32).order(ByteOrder.BIG_ENDIAN);
                b.putLong(blockCount() - 1).putInt(BLOCK_SIZE);
                return cut(b.array(), alloc);
            }
            case 0x28: {
                long lba = be32(cdb, 2);
                int blocks = be16(cdb, 7);
                log.add("READ(10) lba=" + lba + " blocks=" + blocks);
                if (lba + blocks > blockCount()) {
                    fail(0x05, 0x21, 0x00);
                    return null;
                }
                byte[] out = new byte[blocks * BLOCK_SIZE];
                try (RandomAccessFile file = new RandomAccessFile(image, "r")) {
                    file.seek(lba * BLOCK_SIZE);
                    file.readFully(out);
                } catch (IOException e) {
                    log.add("READ-ERROR " + e);
                    fail(0x03, 0x11, 0x00); // MEDIUM ERROR / UNRECOVERED READ ERROR
                    return null;
                }
                return out;
            }
            case 0x2a:
                // WRITE(10) without data (transfer length 0): nothing to write
                log.add("WRITE(10) lba=" + be32(cdb, 2) + " blocks=" + be16(cdb, 7) + " no-data");
                return null;
            case 0x2f:
                log.add("VERIFY(10) lba=" + be32(cdb, 2) + " blocks=" + be16(cdb, 7));
                return null;
            case 0x35:
                log.add("SYNCHRONIZE-CACHE(10)");
                return null;
            default:
                break;
        }
        log.add(String.format("UNSUPPORTED opcode=0x%02x", opcode));
        fail(0x05, 0x20, 0x00); // ILLEGAL REQUEST / INVALID COMMAND OPERATION CODE
        return null;
    }

    private static byte[] cut(byte[] reply, int alloc) {
        if (alloc >= reply.length) {
            return reply;
        }
        byte[] cut = new byte[alloc];
        System.arraycopy(reply, 0, cut, 0, alloc);
        return cut;
    }

    private static void ascii(byte[] to, int at, int width, String text) {
        for (int i = 0; i < width; i++) {
            to[at + i] = (byte) (text != null && i < text.length() ? text.charAt(i) : ' ');
        }
    }

    private static long be32(byte[] b, int at) {
        return ((b[at] & 0xffL) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    private static int be16(byte[] b, int at) {
        return ((b[at] & 0xff) << 8) | (b[at + 1] & 0xff);
    }
}

package com.evmelin.dreye.flashencryption;

import android.util.Log;

import com.android.flash.FlashView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

/**
 * FlashFileEncryption restores the header of a protected Flash file for playback
 * and scrambles it again once playback has started.
 */
public class FlashFileEncryption {
    /**
     * Holds the path restored by DecryptFile; setEncrypted rewrites this same file later.
     */
    private String FlashFilePrivatePlayPath;

    /**
     * Cleared only once DecryptFile has opened the file, and set again after the header is
     * rewritten by the timer task.
     */
    private boolean encrypted = true;
    private Timer enCryptionTimer;
    /**
     * The trailer starts this many bytes before the end of the file; only its first 5 bytes are
     * read into fileDataBuffer.
     */
    private final int encryptionDataLength = 9;
    /**
     * Byte 0 of the trailer picks the signature, and bytes 1 to 4 hold the length field in reverse
     * order.
     */
    private byte[] fileDataBuffer = new byte[5];
    private FlashView FlashViewer;

    public FlashFileEncryption() {
        FlashFilePrivatePlayPath = null;
    }

    /**
     * Decrypt FlashFile.
     *
     * @param FlashFileCurrentPlayPath Flash file path which should be decrypted.
     * @param mFlashView               {@link com.android.flash.FlashView} object that can play the flash
     *                                 file.
     */
    public void DecryptFile(String FlashFileCurrentPlayPath, FlashView mFlashView) {
        RandomAccessFile hRandomAccessFile = null;
        FlashViewer = mFlashView;

        try {
            // "rwd" writes file content straight through to storage, so the restored header is on
            // disk before the view opens the file.
            hRandomAccessFile = new RandomAccessFile(FlashFileCurrentPlayPath, "rwd");
            encrypted = false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // Files too short to hold the trailing header data are left untouched
            long filelength = hRandomAccessFile.length();
            if (filelength <= encryptionDataLength)
                return;

            // For a 100-byte file this seeks to offset 91, and the 5 bytes at offsets 91 to 95 are
            // read.
            hRandomAccessFile.seek(filelength - encryptionDataLength);
            int byteRead = hRandomAccessFile.read(fileDataBuffer, 0, 5);

            if (byteRead != -1) {
                // The first trailer byte selects which of the two 3-byte signatures is written
                // back at offset 0.
                if (fileDataBuffer[0] == 0x46 /*F*/) {
                    hRandomAccessFile.seek(0);
                    byte[] inputBuffer = {0x46, 0x57, 0x53};
                    hRandomAccessFile.write(inputBuffer, 0, 3);
                } else {
                    hRandomAccessFile.seek(0);
                    byte[] inputBuffer = {0x43, 0x57, 0x53};
                    hRandomAccessFile.write(inputBuffer, 0, 3);
                }

                // Restore the length field from the trailer in reverse byte order
                hRandomAccessFile.seek(4);
                // Trailer bytes 4, 3, 2 and 1 land at file offsets 4, 5, 6 and 7.
                hRandomAccessFile.write(fileDataBuffer, 4, 1);
                hRandomAccessFile.write(fileDataBuffer, 3, 1);
                hRandomAccessFile.write(fileDataBuffer, 2, 1);
                hRandomAccessFile.write(fileDataBuffer, 1, 1);
            } else {
                Log.i("Sean++++++++++", "File Read Failure");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stored even when the read fails or the file is too short, so setEncrypted still targets
        // this path.
        FlashFilePrivatePlayPath = FlashFileCurrentPlayPath;          //store the play path

    }

    /* Assign encryption task to another thread */
    public void openEnCryptionThread() {
        // Polls every 50 ms starting at once, until the view reports a frame past 0.
        enCryptionTimer = new Timer();
        enCryptionTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread, not the UI thread; FlashViewer is the view passed to
                // the latest DecryptFile call.
                enCryptionProcess(FlashViewer);
            }
        }, 0, 50);
    }

    /**
     * Check the flash file has played over one frame.
     *
     * @param mFlashView The flash view that contains the flash file.
     */
    private void enCryptionProcess(FlashView mFlashView) {
        // The header is scrambled only after playback has advanced, so the player has already read
        // the restored header.
        if (mFlashView.getCurrentFrameNumber() > 0) {
            setEncrypted();
            encrypted = true;             //file is Encrypted
            Log.i("SEAN full screen button", "Encryption success!");
            // Cancelling stops further runs, so the file is scrambled once per
            // openEnCryptionThread call.
            enCryptionTimer.cancel();
        }
    }

    /* Set metadata length of file be "0" which means Encrypted */
    private void setEncrypted() {
        RandomAccessFile hRandomAccessFile = null;

        try {
            hRandomAccessFile = new RandomAccessFile(FlashFilePrivatePlayPath, "rwd");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            hRandomAccessFile.seek(0);
            byte[] inputBuffer = {0x49, 0x46, 0x46};
            // Overwrites the 3-byte signature at offset 0 that DecryptFile restored.
            hRandomAccessFile.write(inputBuffer, 0, 3);

            hRandomAccessFile.seek(4);

            byte[] zeroBytes = new byte[4];
            // Zeroes the 4-byte length field at offsets 4 to 7.
            hRandomAccessFile.write(zeroBytes, 0, 4);

            hRandomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public boolean isEncrypted() {
        return encrypted;
    }
}

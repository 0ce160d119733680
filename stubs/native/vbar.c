/* Stand-in for the USB barcode scanner library libvbar (JNA): opens when the device folder holds
 * "vbar"; frames sent are appended to "vbar.out"; a frame the scanner returns is the content of
 * "vbar", handed over once. */
#include "device_state.h"
#include <unistd.h>

int *vbar_channel_open(int type, long param) {
    char path[1200];
    struct stat st;
    state_path(NULL, "vbar", path, sizeof path);
    if (stat(path, &st) != 0) return NULL;
    int *channel = malloc(sizeof(int));
    *channel = type;
    return channel;
}

void vbar_channel_close(int *channel) {
    free(channel);
}

void vbar_channel_send(int *channel, const unsigned char *data, int len) {
    char path[1200];
    state_path(NULL, "vbar.out", path, sizeof path);
    FILE *f = fopen(path, "ab");
    if (!f) return;
    fwrite(data, 1, len, f);
    fclose(f);
}

/* Waits up to timeout ms for a frame, copies at most expectedlen bytes of it and empties it. */
void vbar_channel_recv(int *channel, unsigned char *buf, int expectedlen, int timeout) {
    char path[1200];
    state_path(NULL, "vbar", path, sizeof path);
    for (int waited = 0;; waited += 10) {
        FILE *f = fopen(path, "rb");
        size_t n = f ? fread(buf, 1, expectedlen, f) : 0;
        if (f) fclose(f);
        if (n > 0) {
            f = fopen(path, "wb");
            if (f) fclose(f);
            return;
        }
        if (waited >= timeout) return;
        usleep(10000);
    }
}

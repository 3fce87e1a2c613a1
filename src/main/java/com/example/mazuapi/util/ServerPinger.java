/*
 * Reads a Minecraft server's message of the day through the server-list ping and returns it as
 * plain text. ping connects with a three-second connect and read timeout, sends a handshake and
 * then a status request, reads one length-prefixed response and flattens the description in its
 * JSON. writeVarInt and readVarInt encode the protocol's variable-length integers.
 */
package com.example.mazuapi.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ServerPinger {
    private static final int TIMEOUT = 3000;
    // -1: the protocol version that a client sends when it only asks for the status
    private static final int PROTOCOL_VERSION = -1;

    public static String ping(String address) throws IOException {
        String host = address;
        int port = 25565;
        // Splitting at the last colon turns localhost:25566 into host localhost and port 25566;
        // without a colon the port stays 25565.
        int colon = address.lastIndexOf(':');
        if (colon != -1) {
            host = address.substring(0, colon);
            port = Integer.parseInt(address.substring(colon + 1));
        }

        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());

            // The handshake goes into a buffer first because it is sent after its own byte length:
            // packet id 0, protocol version, UTF-8 host after its length, port, then next state 1.
            ByteArrayOutputStream handshakeBytes = new ByteArrayOutputStream();
            DataOutputStream handshake = new DataOutputStream(handshakeBytes);
            handshake.writeByte(0x00);
            writeVarInt(handshake, PROTOCOL_VERSION);
            byte[] hostBytes = host.getBytes(StandardCharsets.UTF_8);
            writeVarInt(handshake, hostBytes.length);
            handshake.write(hostBytes);
            handshake.writeShort(port);
            writeVarInt(handshake, 1);

            writeVarInt(out, handshakeBytes.size());
            handshakeBytes.writeTo(out);
            out.writeByte(1);
            out.writeByte(0x00);
            out.flush();

            // The response's total length is skipped; packet id 0 must follow, then the byte
            // length of the JSON.
            readVarInt(in);
            if (readVarInt(in) != 0x00) {
                throw new IOException("Invalid status response from " + address);
            }
            byte[] json = new byte[readVarInt(in)];
            in.readFully(json);

            JsonElement description = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject().get("description");
            if (description == null) {
                return null;
            }
            // Only the description's own text and each direct extra entry's text are joined, so
            // colours and extras nested deeper are dropped.
            StringBuilder motd = new StringBuilder(getText(description));
            if (description.isJsonObject() && description.getAsJsonObject().has("extra")) {
                for (JsonElement extra : description.getAsJsonObject().getAsJsonArray("extra")) {
                    motd.append(getText(extra));
                }
            }
            return motd.toString();
        }
    }

    private static String getText(JsonElement component) {
        if (component.isJsonPrimitive()) {
            return component.getAsString();
        }
        JsonElement text = component.getAsJsonObject().get("text");
        return text == null ? "" : text.getAsString();
    }

    private static void writeVarInt(DataOutputStream out, int value) throws IOException {
        // Seven bits go in each byte, low bits first, with the high bit set while more follow; the
        // unsigned shift ends a negative value after five bytes, so -1 becomes ff ff ff ff 0f.
        while ((value & ~0x7F) != 0) {
            out.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.writeByte(value);
    }

    private static int readVarInt(DataInputStream in) throws IOException {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = in.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }
}

// Stand-in for a Minecraft game server: it answers the server-list ping with the MOTD that it is started with,
// one connection after another, until it is ended. Nothing else of the game.
// java stubs/net/minecraft/server/MinecraftServer.java <port> "<motd>"
package net.minecraft.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class MinecraftServer extends Thread {
    private final ServerSocket serverSocket;
    private final byte[] status;

    public MinecraftServer(int port, String motd) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        // The status JSON holds only a description, while a real server's also lists version and
        // players.
        String json = "{\"description\":{\"text\":\"" + motd.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}";
        status = json.getBytes(StandardCharsets.UTF_8);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void run() {
        while (true) {
            try (Socket socket = serverSocket.accept()) {
                InputStream in = socket.getInputStream();
                // handshake: packet id 0x00 ... next state 1; then the status request: length 1, packet id 0x00
                byte[] handshake = in.readNBytes(readVarInt(in));
                if (handshake[0] != 0x00 || handshake[handshake.length - 1] != 1 || readVarInt(in) != 1 || in.read() != 0x00) {
                    continue;
                }
                ByteArrayOutputStream packet = new ByteArrayOutputStream();
                packet.write(0x00);
                writeVarInt(packet, status.length);
                packet.write(status);
                OutputStream out = socket.getOutputStream();
                writeVarInt(out, packet.size());
                // The socket closes after this response; a real server then also answers the
                // client's ping packet by echoing its payload.
                packet.writeTo(out);
            } catch (IOException e) {
                System.err.println("Ping failed: " + e);
            }
        }
    }

    private static int readVarInt(InputStream in) throws IOException {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("End of stream");
            }
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    private static void writeVarInt(OutputStream out, int value) throws IOException {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    public static void main(String[] args) throws IOException {
        MinecraftServer server = new MinecraftServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("Answering the server-list ping on localhost:" + server.getPort());
        server.run();
    }
}

// Stand-in for a game server: answers the server-list status request (handshake + status request)
// with a JSON built from what the client sent. Listens on 127.0.0.1 only.
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInGameServer {
    /** A 64x64 PNG with a few coloured shapes, generated once. */
    static final String FAVICON = "data:image/png;base64," + Base64.getEncoder().encodeToString(StandIns.png(64, 64,
            0, 0, 64, 64, 0xFF1E3A5F, 4, 4, -56, 56, 0xFF3FA34D, 20, 20, 24, 24, 0xFFF2C230, 26, 26, -12, 12, 0xFFD7263D));

    /** Starts a status server (port 0 = any free port) on a daemon thread and returns its port. */
    public static int start(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
        AtomicInteger answered = new AtomicInteger();
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> serve(s, answered), "StandInGameServer-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    System.out.println("[StandInGameServer] accept failed: " + e);
                }
            }
        }, "StandInGameServer-" + server.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 25565);
        System.out.println("[StandInGameServer] listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    static void serve(Socket s, AtomicInteger answered) {
        try (s) {
            s.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            int length = readVarInt(in);
            if (length < 1 || length > 2048) throw new IOException("bad handshake length " + length);
            DataInputStream p = new DataInputStream(new ByteArrayInputStream(in.readNBytes(length)));
            if (p.available() != length || readVarInt(p) != 0x00) throw new IOException("not a handshake packet");
            int protocol = readVarInt(p);
            int addressLength = readVarInt(p);
            if (addressLength < 0 || addressLength > p.available()) throw new IOException("bad address length");
            String address = new String(p.readNBytes(addressLength), UTF_8);
            int port = p.readUnsignedShort();
            if (readVarInt(p) != 1 || p.available() != 0) throw new IOException("next state is not status");
            if (readVarInt(in) != 1 || readVarInt(in) != 0x00) throw new IOException("not a status request");

            int online = answered.incrementAndGet();
            String json = "{\"version\":{\"name\":\"1.12.2\",\"protocol\":" + protocol + "},\"players\":{\"max\":20,\"online\":"
                    + online + ",\"sample\":[]},\"description\":{\"text\":"
                    + StandIns.q("\u00a7aServidor \u00a7lde prueba\u00a7r " + address + ":" + port)
                    + "},\"favicon\":" + StandIns.q(FAVICON) + "}";
            writeStatus(out, json);
            System.out.println("[StandInGameServer] status for " + address + ":" + port + " (protocol " + protocol
                    + ", answer #" + online + ")");

            s.setSoTimeout(1500); // a ping may follow: length 9, id 0x01, a long to echo
            try {
                if (readVarInt(in) == 9 && readVarInt(in) == 0x01) {
                    long payload = in.readLong();
                    DataOutputStream d = new DataOutputStream(out);
                    writeVarInt(d, 9);
                    writeVarInt(d, 0x01);
                    d.writeLong(payload);
                    d.flush();
                }
            } catch (EOFException | SocketTimeoutException e) {
                // no ping: just close
            }
        } catch (IOException e) {
            System.out.println("[StandInGameServer] closing connection: " + e.getMessage());
        }
    }

    /** Writes a status reply packet: id 0x00, then the JSON as a length-prefixed UTF-8 string. */
    static void writeStatus(OutputStream out, String json) throws IOException {
        byte[] text = json.getBytes(UTF_8);
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        writeVarInt(packet, 0x00);
        writeVarInt(packet, text.length);
        packet.write(text);
        writeVarInt(out, packet.size());
        packet.writeTo(out);
        out.flush();
    }

    static int readVarInt(InputStream in) throws IOException {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int b = in.read();
            if (b < 0) throw new EOFException("end of stream inside a VarInt");
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IOException("VarInt too long");
    }

    static void writeVarInt(OutputStream out, int value) throws IOException {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }
}

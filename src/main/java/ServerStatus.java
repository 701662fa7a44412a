/*
 * Queries a game server for its status over a raw TCP socket and keeps the answer in display-ready
 * fields. refresh drives the flow: parseAddress turns the entered text into a host and port, and
 * connect opens the socket and its streams. requestStatus then sends a handshake and a status
 * request and parses the JSON reply with Gson, after which closeConnection releases everything.
 * The socket fields are shared between these steps and rebuilt on each connect, so one refresh
 * must finish before another starts on the same instance.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import java.util.Base64;
import com.google.gson.Gson;

public final class ServerStatus {

    Gson mapper = new Gson();
    /**
     * Maps two-character codes to HTML. Colors become font tags, while l, m, n and o open bold,
     * strike, underline and italic. The r code closes those four tags, and k maps to nothing.
     */
    private final Map<String, String> colorCodes = new HashMap<>();
    
    Socket socket;
    OutputStream output;
    DataOutputStream dataOut;
    InputStream input;
    InputStreamReader reader;
    
    private InetSocketAddress address;
    
    private String rawAddress = "";
    private String host = "127.0.0.1";
    private int port = 25565;
    
    /**
     * 105 * 1000 = 105000 ms. It serves as both the connect timeout and the socket read timeout,
     * so a silent server makes a read fail after 105 seconds.
     */
    private final int timeoutMillis = 105 * 1000; 

    String state = "Offline";
    String version = "0.0.0";
    int playerCount = 0;
    int maxPlayers = 0;
    String playerCountText = "00/00";
    String motd = "...";
    BufferedImage favicon = null;
    
    /**
     * An empty address leaves every field as it was. A failed connect resets the fields to offline
     * placeholders. A server that connects but gives no usable reply leaves state as "Error" and
     * raises an IOException. A bad address or port raises IllegalArgumentException.
     */
    public void refresh(String address) throws IOException, IllegalArgumentException {
        if (!address.isEmpty()) {
            //Separamos la dirección en host y puerto
            parseAddress(address);
            // InetSocketAddress resolves the host name here and rejects a port outside 0 to 65535
            // with IllegalArgumentException.
            this.address = new InetSocketAddress(host, port);
            
            if (connect()) {
                StatusResponse status = requestStatus();
                // The connection is closed before the reply is checked, so the socket is released
                // on both outcomes.
                closeConnection();
                //Un servidor que no responde al pedido de estado no es un servidor del juego
                if (status == null) {
                    throw new IOException("[ServerStatus] El servidor no respondió al pedido de estado.");
                }

                // The code map must be filled before translateFormatting runs. Putting the same
                // keys again on later refreshes just replaces them.
                initColorCodes();

                state = "OnLine";
                version = status.version.getName();
                playerCount = status.players.getOnline();
                maxPlayers = status.players.getMax();
                playerCountText = playerCount + "/" + maxPlayers;
                motd = translateFormatting(status.description.getText());
                favicon = decodeFavicon(status.favicon);
            } else {
                state = "OffLine";
                version = "0.0.0";
                playerCount = 0;
                maxPlayers = 0;
                playerCountText = "00/00";
                motd = "...";
                favicon = null;               
            }
        }
    }
    
    /**
     * Opens a fresh socket to the address set by refresh and wraps its streams. It returns false
     * instead of throwing on any I/O failure.
     */
    public boolean connect() {
        try {
            socket = new Socket();
            socket.setSoTimeout(timeoutMillis);
            socket.connect(address, timeoutMillis);
            
            output = socket.getOutputStream();
            dataOut = new DataOutputStream(output);
            input = socket.getInputStream();
            reader = new InputStreamReader(input);
            
            return true;
            
        } catch (SocketException ex) {
            state = "Error";
            System.out.println("Error"+ ex);
            return false;
        } catch (IOException ex) {
            state = "Error";
            System.out.println("Error2"+ ex); 
            return false;        
        }

    }
    
    /**
     * Reads a reply made of a skipped length VarInt, a packet ID that must be 0, and a
     * length-prefixed JSON string. Any I/O, VarInt or Gson error sets state to "Error" and returns
     * null.
     */
    public StatusResponse requestStatus() {
         //CONSTRUCCION DEL HANDSHAKE
        try {
            
            //1-Construimos el paquete de datos
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            writeVarInt(data, 0x00); //Packet ID (handshake = 0x00)
            writeVarInt(data, 340); //Protocol Version
            writeString(data, address.getHostString()); //Server Address (la IP del servidor)
            // DataOutputStream writes the port as two big-endian bytes, so 25565 goes out as 0x63
            // 0xDD.
            data.writeShort(address.getPort()); //Server Port (el puerto del servidor)
            writeVarInt(data, 1); //Next Step (1)
        
            //2-Enviamos el paquete al server
            writeVarInt(dataOut, bytes.size());
            // Each frame is its body length as a VarInt followed by the body. The status request
            // sent next is the smallest such frame: length 1, then packet ID 0.
            dataOut.write(bytes.toByteArray());
            
            //3-Hacemos un request para obtener el json
            dataOut.write(new byte[]{0x01, 0x00});
            
            //4-Leemos el json de nuestra conexion
            DataInputStream dataIn = new DataInputStream(input);
            
            //4-1 Packet size (se descarta)
            readVarInt(dataIn);
            
            //4-2 Packet ID
            int packetID = readVarInt(dataIn);
           
            //4-3 length of the json
            int stringLength = readVarInt(dataIn);
            
            //5-Verificamos que sea el paquete requerido
            if (packetID == -1) {
                throw new IOException("Premature end of stream.");
            } else if (packetID != 0x00) {
                throw new IOException("Invalid packetID");
            } else if (stringLength == -1) {
                throw new IOException("Premature end of stream.");
            } else if (stringLength <= 0) {
                throw new IOException("Invalid string length.");
            }
            
            //6-Leemos el json y lo almacenamos en un array de bytes
            ByteArrayOutputStream jsonBytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // A single read may return fewer bytes than asked, so the loop reads chunks of at most
            // 8192 bytes. For example, 20000 bytes take at least three reads: 8192, 8192 and 3616.
            int remaining = stringLength;
            while (remaining > 0) {
                int read = dataIn.read(buffer, 0, Math.min(buffer.length, remaining));
                if (read == -1) {
                    throw new IOException("Premature end of stream.");
                }
                jsonBytes.write(buffer, 0, read);
                remaining -= read;
            }
            String json = new String(jsonBytes.toByteArray(), StandardCharsets.UTF_8);
            
            //7-Copiamos el json a una clase
            return mapper.fromJson(json, StatusResponse.class);
            
            
        } catch (IOException | RuntimeException ex) {
            state = "Error";
            System.out.println("Error3"+ ex);
            return null;
        }
    }
    
    /**
     * Text with one colon is split into host and port. Text without a colon starts at port 25565,
     * and an SRV record from DNS replaces the host and port when one is found. rawAddress keeps
     * the text as entered.
     */
    private void parseAddress(String address) throws IOException, IllegalArgumentException {
        rawAddress = address;
        host = address;

        if (address.contains(":")) {
            // The -1 limit keeps trailing empty parts, so "host:" yields an empty port string and
            // parseInt throws NumberFormatException.
            String split[] = address.split(":", -1);

            if (split.length > 2) {
                throw new IllegalArgumentException("[ServerStatus] La dirección ingresada no es válida.");
            }

            host = split[0];
            port = Integer.parseInt(split[1]);
            
        } else {
            port = 25565;
            
            try {
                Class.forName("com.sun.jndi.dns.DnsContextFactory");
                Hashtable env = new Hashtable();
                env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
                env.put(Context.PROVIDER_URL, "dns:");
                env.put("com.sun.jndi.dns.timeout.retries", "1");
                Attributes attributes = new InitialDirContext(env).getAttributes("_minecraft._tcp." + address, new String[]{"SRV"});
                // An SRV record reads "priority weight port target", so for "0 5 25570 target" the
                // port becomes 25570 and the host becomes target. With no record, attributes.get
                // returns null and the chained get throws NullPointerException. The catch below
                // treats that like any other lookup failure, so the text stays the host and 25565
                // the port.
                String[] srv = attributes.get("srv").get().toString().split(" ", 4);
                host = srv[3];
                port = Integer.parseInt(srv[2]);
            } catch (NullPointerException ex) {
            } catch (ClassNotFoundException ex) {
            } catch (NamingException ex) {
            }
        }
    }
    
    /**
     * Closes the wrapping streams, then the raw streams, then the socket. An IOException only
     * marks state as "Error", which refresh overwrites when a reply was received.
     */
    private void closeConnection() {
        try {
            //Cerramos el outputStream
            dataOut.close();
            output.close();
            
            //Cerramos el inputStream
            reader.close();
            input.close();
            
            //Cerramos el socket
            socket.close();
            
        } catch (IOException ex) {
            state = "Error";
            System.out.println("Error5" + ex);
        }
    }
    
    /**
     * Writes the value seven bits at a time, lowest group first, and sets the high bit on every
     * byte except the last. For 300 it writes 0xAC then 0x02. The unsigned shift makes negative
     * values end after five bytes.
     */
    public void writeVarInt(DataOutputStream out, int value) throws IOException {
        while (true) {
            if ((value & 0xFFFFFF80) == 0) {
                out.writeByte(value);
                return;
            }
            
            out.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
    }
    
    /**
     * Reverses writeVarInt by placing each byte's low seven bits at 7 times its position and
     * stopping at a byte whose high bit is clear. For example, 0xAC 0x02 gives 44 + 2 * 128 = 300.
     * readByte throws EOFException at the end of the stream.
     */
    public int readVarInt(DataInputStream in) throws IOException {
        int value = 0;
        int bytesRead = 0;
        
        while (true) {
            int currentByte = in.readByte();
            
            value |= (currentByte & 0x7F) << bytesRead++ * 7;
            
            if (bytesRead > 5) {
                throw new RuntimeException("VarInt too big");
            }
            
            if ((currentByte & 0x80) != 128) {
                break;
            }
        }
        
        return value;
    }
    
    public void writeString(DataOutputStream out, String text) throws IOException {
        
        writeVarInt(out, text.length());
        out.writeBytes(text);
    }
    
    /**
     * Decodes everything after the first comma of the data URI as Base64. With no comma, indexOf
     * gives -1, so the whole string is decoded. ImageIO.read returns null for an unrecognized
     * format.
     */
    public BufferedImage decodeFavicon(String base64Image) {
        //Algunos servidores no envían favicon
        if (base64Image == null) {
            return null;
        }
        try (ByteArrayInputStream in = new ByteArrayInputStream(Base64.getDecoder().decode(base64Image.substring(base64Image.indexOf(",") + 1)))) {
            return ImageIO.read(in);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Replaces every occurrence of the first code found, then recurses once per distinct code. The
     * replacements contain no section sign, so the recursion ends. For example, "§aHi" becomes
     * "<html><font color = rgb(85,230,85)>Hi</html>".
     */
    private String translateFormatting(String description) {
        int index = description.indexOf("§");
        
        if (index != -1) {
            // Codes are read in lower case; an unknown code, or a '§' that ends the text, is dropped.
            String color = description.substring(index, Math.min(index + 2, description.length()));
            return translateFormatting(description.replace(color, colorCodes.getOrDefault(color.toLowerCase(), "")));
        }
        
        return "<html>" + description + "</html>";
    }

    private void initColorCodes() {
        String preCode = "<font color = rgb(";
        
        colorCodes.put("§0", preCode + "0,0,0)>");
        colorCodes.put("§1", preCode + "0,0,170)>");
        colorCodes.put("§2", preCode + "0,170,0)>");
        colorCodes.put("§3", preCode + "0,170,170)>");
        colorCodes.put("§4", preCode + "170,0,0)>");
        colorCodes.put("§5", preCode + "170,0,170)>");
        colorCodes.put("§6", preCode + "230,170,0)>");
        colorCodes.put("§7", preCode + "170,170,170)>");
        colorCodes.put("§8", preCode + "85,85,85)>");
        colorCodes.put("§9", preCode + "85,85,230)>");
        colorCodes.put("§a", preCode + "85,230,85)>");
        colorCodes.put("§b", preCode + "85,230,230)>");
        colorCodes.put("§c", preCode + "230,85,85)>");
        colorCodes.put("§d", preCode + "230,85,230)>");
        colorCodes.put("§e", preCode + "230,230,85)>");
        colorCodes.put("§f", preCode + "230,230,230)>");
        colorCodes.put("§k", "");
        colorCodes.put("§l", "<b>");
        colorCodes.put("§m", "<s>");
        colorCodes.put("§n", "<u>");
        colorCodes.put("§o", "<i>");
        colorCodes.put("§r", "</b></s></u></i>");
    }
    
    /*Métodos Get*/
    public String getRawAddress() {
        return rawAddress;
    }
    
    public String getState() {
        return state;
    }

    public String getVersion() {
        return version;
    }

    public int getOnlinePlayers() {
        return playerCount;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public String getPlayerCount() {
        return playerCount + "/" + maxPlayers;
    }

    public String getMotd() {
        return motd;
    }

    public BufferedImage getFavicon() {
        return favicon;
    }
    
    /*Clases internas*/
    public class Description {
        private String text;
        public String getText() {
            return text;
        }
    }

    public class Players {
        private int max;
        private int online;
        private List<SamplePlayer> sample;
        public int getMax() {
            return max;
        }

        public int getOnline() {
            return online;
        }

        public List<SamplePlayer> getSample() {
            return sample;
        }    
    }
    
    /**
     * Gson fills these private fields by matching their names to keys in the status JSON. Favicon
     * stays null when its key is absent.
     */
    public class StatusResponse {
        private Description description;
        private Players players;
        private ServerVersion version;
        private String favicon;

        public Description getDescription() {
            return description;
        }

        public Players getPlayers() {
            return players;
        }

        public ServerVersion getVersion() {
            return version;
        }

        public String getFavicon() {
            return favicon;
        }
    }

    public class ServerVersion {
        private String name;
        private int protocol;

        public String getName() {
            return name;
        }

        public int getProtocol() {
            return protocol;
        }
    }
    
    public class SamplePlayer {
        private String name;
        private String id;

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }
    }
}

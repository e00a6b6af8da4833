// Stand-in for the shop's SQL Server: the named instance SHOPSTREAM with database ShopMgt that the kiosk
// app reaches through jTDS 1.3.1. It answers the SQL Server Browser on UDP 127.0.0.1:1434 and speaks
// TDS 7.1 on TCP 127.0.0.1:1433, running each statement on an in-memory H2 in MSSQLServer mode.
package stubs;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_16LE;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SqlServerStandIn {
    static final String H2_URL =
            "jdbc:h2:mem:ShopMgt;MODE=MSSQLServer;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1";
    static final String INSTANCE = "SHOPSTREAM";
    static final String DATABASE = "ShopMgt";
    static final int PACKET_SIZE = 4096;
    /** SQL_Latin1_General_CP1_CI_AS. */
    static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    static final LocalDate DATETIME_EPOCH = LocalDate.of(1900, 1, 1);

    // Packet types
    static final int SQL_BATCH = 0x01, LOGIN7 = 0x10, REPLY = 0x04;
    // Tokens
    static final int COLMETADATA = 0x81, ROW = 0xD1, DONE = 0xFD, ERROR = 0xAA, ENVCHANGE = 0xE3, LOGINACK = 0xAD;
    static final int DONE_MORE = 0x01, DONE_ERROR = 0x02, DONE_COUNT = 0x10, SELECT_COMMAND = 0xC1;
    // Data types
    static final int INTN = 0x26, FLTN = 0x6D, DECIMALN = 0x6A, NUMERICN = 0x6C, DATETIMN = 0x6F, BITN = 0x68,
            NVARCHAR = 0xE7, NTEXT = 0x63;

    /** How a result column goes on the wire. */
    enum Kind { INTEGER, BIGINT, DECIMAL, FLOAT, DATETIME, BIT, TEXT, LONG_TEXT }

    record Message(int type, byte[] payload) {}

    public static void main(String[] args) throws Exception {
        try (Connection seed = DriverManager.getConnection(H2_URL); Statement statement = seed.createStatement()) {
            String script = Files.readAllLines(Path.of(args[0])).stream()
                    .filter(line -> !line.trim().startsWith("--"))
                    .collect(Collectors.joining("\n"));
            for (String sql : splitStatements(script)) {
                try {
                    statement.execute(sql);
                } catch (SQLException e) {
                    System.err.println("Seed statement failed: " + e.getMessage());
                    System.exit(1);
                }
            }
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        DatagramSocket browser = new DatagramSocket(1434, loopback);
        ServerSocket server = new ServerSocket(1433, 50, loopback);
        new Thread(() -> answerBrowser(browser)).start();
        System.out.println("SQL Server stand-in ready on 127.0.0.1:1433");
        while (true) {
            Socket client = server.accept();
            new Thread(() -> serve(client)).start();
        }
    }

    /** Splits on ';' outside '...', "..." and [...]; leaves out blank pieces. */
    static List<String> splitStatements(String sql) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char closingQuote = 0;
        for (char c : sql.toCharArray()) {
            if (closingQuote == 0 && (c == '\'' || c == '"' || c == '[')) {
                closingQuote = c == '[' ? ']' : c;
            } else if (c == closingQuote) {
                closingQuote = 0;
            } else if (c == ';' && closingQuote == 0) {
                addStatement(statements, current.toString());
                current.setLength(0);
                continue;
            }
            current.append(c);
        }
        addStatement(statements, current.toString());
        return statements;
    }

    static void addStatement(List<String> statements, String statement) {
        if (!statement.isBlank()) statements.add(statement.trim());
    }

    /** SQL Server Browser: tells jTDS on which port the SHOPSTREAM instance listens. */
    static void answerBrowser(DatagramSocket socket) {
        String host = InetAddress.getLoopbackAddress().getHostName();
        byte[] text = ("ServerName;" + host + ";InstanceName;" + INSTANCE
                + ";IsClustered;No;Version;8.00.194;tcp;1433;;").getBytes(US_ASCII);
        byte[] reply = new Tokens().u8(0x05).u16(text.length).bytes(text).toByteArray();
        byte[] request = new byte[1024];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(request, request.length);
                socket.receive(packet);
                if (packet.getLength() > 0 && request[0] == 0x02) {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                System.err.println("SQL Server Browser stand-in: " + e);
            }
        }
    }

    /** One client connection with its own H2 session, so SCOPE_IDENTITY() stays per client. */
    static void serve(Socket socket) {
        try (socket; Connection h2 = DriverManager.getConnection(H2_URL)) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            for (Message request = readMessage(in); request != null; request = readMessage(in)) {
                Tokens reply;
                if (request.type() == LOGIN7) {
                    // Any LOGIN7 gets this successful reply, because the user name, password and
                    // database in it are never read, unlike SQL Server, which refuses a failed
                    // login.
                    reply = loginReply();
                } else if (request.type() == SQL_BATCH) {
                    reply = runBatch(h2, new String(request.payload(), UTF_16LE));
                } else {
                    throw new IOException("unsupported TDS packet type " + request.type());
                }
                sendMessage(out, reply.toByteArray());
            }
        } catch (IOException | SQLException e) {
            System.err.println("SQL Server stand-in: " + e);
        }
    }

    /** Reads the packets of one client message; null when the client has closed the connection. */
    static Message readMessage(DataInputStream in) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        while (true) {
            int type = in.read();
            if (type < 0) return null;
            int status = in.read();
            int length = in.readUnsignedShort();
            in.skipNBytes(4);
            payload.write(in.readNBytes(length - 8));
            if ((status & 0x01) != 0) return new Message(type, payload.toByteArray());
        }
    }

    static void sendMessage(OutputStream out, byte[] message) throws IOException {
        int offset = 0;
        int packetNumber = 1;
        do {
            int chunk = Math.min(PACKET_SIZE - 8, message.length - offset);
            int status = offset + chunk == message.length ? 0x01 : 0x00;
            int length = chunk + 8;
            out.write(new byte[] {REPLY, (byte) status, (byte) (length >> 8), (byte) length, 0, 0, (byte) packetNumber++, 0});
            out.write(message, offset, chunk);
            offset += chunk;
        } while (offset < message.length);
        out.flush();
    }

    static Tokens loginReply() {
        Tokens reply = new Tokens();
        reply.withLength(ENVCHANGE, new Tokens().u8(7).u8(COLLATION.length).bytes(COLLATION).u8(0));
        reply.withLength(ENVCHANGE, new Tokens().u8(1).bVarchar(DATABASE).bVarchar("master"));
        reply.withLength(ENVCHANGE, new Tokens().u8(4).bVarchar(String.valueOf(PACKET_SIZE)).bVarchar("4096"));
        reply.withLength(LOGINACK, new Tokens().u8(1).bytes(new byte[] {0x71, 0x00, 0x00, 0x01})
                .bVarchar("Microsoft SQL Server").bytes(new byte[] {8, 0, 0, (byte) 194}));
        return reply.done(0, 0, 0);
    }

    static Tokens runBatch(Connection h2, String batch) {
        Tokens reply = new Tokens();
        // A batch that starts with SELECT @@MAX_PRECISION gets 38 and nothing after that SELECT is
        // run, whereas SQL Server runs every statement in the batch.
        if (batch.trim().toUpperCase().startsWith("SELECT @@MAX_PRECISION")) {
            reply.u8(COLMETADATA).u16(1).u16(0).u16(0x01).u8(INTN).u8(1).bVarchar("");
            reply.u8(ROW).u8(1).u8(38);
            return reply.done(DONE_COUNT, SELECT_COMMAND, 1);
        }
        // Statements are separated only at ';', so two statements without one between them go to
        // H2 as a single string, whereas SQL Server needs no semicolons between statements in a
        // batch.
        List<String> statements = splitStatements(batch);
        if (statements.isEmpty()) return reply.done(0, 0, 0);
        for (int i = 0; i < statements.size(); i++) {
            int more = i < statements.size() - 1 ? DONE_MORE : 0;
            try (Statement statement = h2.createStatement()) {
                if (statement.execute(statements.get(i))) {
                    reply.bytes(resultSetTokens(statement.getResultSet(), more).toByteArray());
                } else {
                    reply.done(more | DONE_COUNT, 0, statement.getUpdateCount());
                }
            } catch (SQLException e) {
                String message = e.getMessage();
                reply.withLength(ERROR, new Tokens().i32(e.getErrorCode()).u8(1).u8(16)
                        .u16(message.length()).ucs2(message).bVarchar(INSTANCE).bVarchar("").u16(1));
                return reply.done(DONE_ERROR, 0, 0);
            }
        }
        return reply;
    }

    /** COLMETADATA, one ROW per row and the DONE with the row count. */
    static Tokens resultSetTokens(ResultSet resultSet, int more) throws SQLException {
        ResultSetMetaData meta = resultSet.getMetaData();
        int columnCount = meta.getColumnCount();
        Kind[] kinds = new Kind[columnCount + 1];
        Tokens tokens = new Tokens().u8(COLMETADATA).u16(columnCount);
        for (int column = 1; column <= columnCount; column++) {
            kinds[column] = kindOf(meta, column);
            tokens.u16(0).u16(meta.isNullable(column) == ResultSetMetaData.columnNoNulls ? 0 : 0x01);
            writeTypeInfo(tokens, kinds[column], meta, column);
            tokens.bVarchar(meta.getColumnLabel(column));
        }
        long rows = 0;
        while (resultSet.next()) {
            tokens.u8(ROW);
            for (int column = 1; column <= columnCount; column++) {
                writeValue(tokens, kinds[column], resultSet, column, meta.getScale(column));
            }
            rows++;
        }
        return tokens.done(more | DONE_COUNT, SELECT_COMMAND, rows);
    }

    /** H2 reports INT as precision 32 and NTEXT as a huge CHARACTER VARYING: map on the JDBC type. */
    static Kind kindOf(ResultSetMetaData meta, int column) throws SQLException {
        return switch (meta.getColumnType(column)) {
            case Types.INTEGER, Types.SMALLINT, Types.TINYINT -> Kind.INTEGER;
            case Types.BIGINT -> Kind.BIGINT;
            case Types.DECIMAL, Types.NUMERIC -> Kind.DECIMAL;
            case Types.DOUBLE, Types.FLOAT, Types.REAL -> Kind.FLOAT;
            case Types.TIMESTAMP, Types.DATE -> Kind.DATETIME;
            case Types.BOOLEAN, Types.BIT -> Kind.BIT;
            default -> meta.getPrecision(column) > 4000 ? Kind.LONG_TEXT : Kind.TEXT;
        };
    }

    static void writeTypeInfo(Tokens tokens, Kind kind, ResultSetMetaData meta, int column) throws SQLException {
        switch (kind) {
            case INTEGER -> tokens.u8(INTN).u8(4);
            case BIGINT -> tokens.u8(INTN).u8(8);
            case DECIMAL -> tokens.u8(meta.getColumnType(column) == Types.NUMERIC ? NUMERICN : DECIMALN)
                    .u8(17).u8(Math.min(meta.getPrecision(column), 38)).u8(meta.getScale(column));
            case FLOAT -> tokens.u8(FLTN).u8(8);
            case DATETIME -> tokens.u8(DATETIMN).u8(8);
            case BIT -> tokens.u8(BITN).u8(1);
            case TEXT -> tokens.u8(NVARCHAR).u16(Math.max(2, Math.min(meta.getPrecision(column) * 2, 8000)))
                    .bytes(COLLATION);
            case LONG_TEXT -> tokens.u8(NTEXT).i32(0x7FFFFFFE).bytes(COLLATION).u16(0);
        }
    }

    static void writeValue(Tokens tokens, Kind kind, ResultSet resultSet, int column, int scale) throws SQLException {
        if (resultSet.getObject(column) == null) {
            if (kind == Kind.TEXT) tokens.u16(0xFFFF);
            else tokens.u8(0);
            return;
        }
        switch (kind) {
            case INTEGER -> tokens.u8(4).i32(resultSet.getInt(column));
            case BIGINT -> tokens.u8(8).i64(resultSet.getLong(column));
            case DECIMAL -> {
                BigInteger unscaled = resultSet.getBigDecimal(column).setScale(scale, RoundingMode.HALF_UP).unscaledValue();
                byte[] magnitude = unscaled.abs().toByteArray();
                tokens.u8(17).u8(unscaled.signum() < 0 ? 0 : 1);
                for (int i = 0; i < 16; i++) tokens.u8(i < magnitude.length ? magnitude[magnitude.length - 1 - i] : 0);
            }
            case FLOAT -> tokens.u8(8).i64(Double.doubleToLongBits(resultSet.getDouble(column)));
            case DATETIME -> {
                LocalDateTime time = resultSet.getTimestamp(column).toLocalDateTime();
                long days = ChronoUnit.DAYS.between(DATETIME_EPOCH, time.toLocalDate());
                long ticks = (time.toLocalTime().toNanoOfDay() * 3 + 5_000_000) / 10_000_000;
                tokens.u8(8).i32((int) days).i32((int) ticks);
            }
            case BIT -> tokens.u8(1).u8(resultSet.getBoolean(column) ? 1 : 0);
            case TEXT -> {
                String text = resultSet.getString(column);
                tokens.u16(text.length() * 2).ucs2(text);
            }
            case LONG_TEXT -> {
                String text = resultSet.getString(column);
                tokens.u8(16).bytes(new byte[16 + 8]).i32(text.length() * 2).ucs2(text);
            }
        }
    }

    /** A TDS token stream under construction; numbers are little-endian unless noted. */
    static class Tokens extends ByteArrayOutputStream {
        Tokens u8(int value) {
            write(value);
            return this;
        }

        Tokens u16(int value) {
            return u8(value).u8(value >> 8);
        }

        Tokens i32(int value) {
            return u16(value).u16(value >> 16);
        }

        Tokens i64(long value) {
            return i32((int) value).i32((int) (value >> 32));
        }

        Tokens bytes(byte[] value) {
            writeBytes(value);
            return this;
        }

        Tokens ucs2(String value) {
            return bytes(value.getBytes(UTF_16LE));
        }

        /** B_VARCHAR: a char count byte, then UCS-2. */
        Tokens bVarchar(String value) {
            return u8(value.length()).ucs2(value);
        }

        /** A token whose body starts with its length as u16. */
        Tokens withLength(int token, Tokens body) {
            return u8(token).u16(body.size()).bytes(body.toByteArray());
        }

        Tokens done(int status, int command, long rowCount) {
            return u8(DONE).u16(status).u16(command).i32((int) rowCount);
        }
    }
}

/*
 * Part of the stand-in for the host platform: the one in-memory H2 database behind every DB
 * route. On first use it runs the schema files db/cas.sql (the library's tables, with the main
 * resources) and db/host.sql (the host's tables, with the stand-in) and fills T_META_EntityInfo
 * with one row per declared entity and one per entry or sub-entry of it (FId the entity number,
 * FEntityKey the entity number or the entry's key, FTableId its place in that order). A statement
 * runs on the thread's innermost open transaction (TX), else on a connection of its own that
 * commits at once.
 */
package kd.bos.stub;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public final class Database {

    private static final String URL = "jdbc:h2:mem:kdcas;DB_CLOSE_DELAY=-1";
    private static final ThreadLocal<Deque<Connection>> TRANSACTIONS = ThreadLocal.withInitial(ArrayDeque::new);
    private static boolean ready;

    private Database() {
    }

    /** Work done with a prepared statement whose parameters are bound. */
    public interface Work<T> {
        T run(PreparedStatement statement) throws Exception;
    }

    private static synchronized void prepare() throws SQLException, IOException, URISyntaxException {
        if (ready) {
            return;
        }
        try (Connection connection = DriverManager.getConnection(URL); Statement statement = connection.createStatement()) {
            statement.execute("RUNSCRIPT FROM 'classpath:/db/cas.sql'");
            statement.execute("RUNSCRIPT FROM 'classpath:/db/host.sql'");
            long tableId = 0;
            try (PreparedStatement insert = connection.prepareStatement(
                    "INSERT INTO T_META_EntityInfo (FId, FEntityKey, FTableId) VALUES (?, ?, ?)")) {
                for (String entity : declaredEntities()) {
                    List<String> keys = new ArrayList<>();
                    keys.add(entity);
                    entryKeys(EntityFiles.get(entity), keys);
                    for (String key : keys) {
                        insert.setString(1, entity);
                        insert.setString(2, key);
                        insert.setLong(3, ++tableId);
                        insert.addBatch();
                    }
                }
                insert.executeBatch();
            }
        }
        ready = true;
    }

    /** The keys of a type's entries and sub-entries, outer ones first. */
    private static void entryKeys(DynamicObjectType type, List<String> keys) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                keys.add(p.getName());
                entryKeys(((EntryProp) p).getDynamicCollectionItemPropertyType(), keys);
            }
        }
    }

    private static Set<String> declaredEntities() throws IOException, URISyntaxException {
        Set<String> names = new TreeSet<>();
        Enumeration<URL> folders = Database.class.getClassLoader().getResources("metadata");
        while (folders.hasMoreElements()) {
            URL folder = folders.nextElement();
            if ("jar".equals(folder.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) folder.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.startsWith("metadata/") && name.endsWith(".entity")) {
                        names.add(name.substring("metadata/".length(), name.length() - ".entity".length()));
                    }
                }
                continue;
            }
            File[] files = new File(folder.toURI()).listFiles((dir, name) -> name.endsWith(".entity"));
            for (File file : files == null ? new File[0] : files) {
                names.add(file.getName().substring(0, file.getName().length() - ".entity".length()));
            }
        }
        return names;
    }

    /**
     * Runs work on a statement for the SQL, with the parameters (SqlParameter values or plain
     * values) bound in order; SQL errors become KDException.
     */
    public static <T> T run(String sql, Object[] params, Work<T> work) {
        Connection open = TRANSACTIONS.get().peek();
        try {
            prepare();
            Connection connection = open != null ? open : DriverManager.getConnection(URL);
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                bind(statement, params);
                return work.run(statement);
            } finally {
                if (open == null) {
                    connection.close();
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.systemError, e.getMessage());
        }
    }

    public static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object value = params[i] instanceof SqlParameter ? ((SqlParameter) params[i]).getValue() : params[i];
            if (value != null && value.getClass() == Date.class) {
                value = new Timestamp(((Date) value).getTime());
            }
            statement.setObject(i + 1, value);
        }
    }

    public static <T> T query(String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(sql, params, statement -> {
            try (ResultSet rs = statement.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    /** The query's rows as a data set whose columns are named by the column labels. */
    public static DataSet dataSet(String algoKey, String sql, Object[] params) {
        return query(sql, params, rs -> {
            ResultSetMetaData columns = rs.getMetaData();
            String[] names = new String[columns.getColumnCount()];
            DataType[] types = new DataType[names.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = columns.getColumnLabel(i + 1);
                types[i] = type(columns.getColumnType(i + 1));
            }
            RowMeta meta = new RowMeta(names, types);
            DataSetBuilder builder = Algo.create(algoKey).createDataSetBuilder(meta);
            while (rs.next()) {
                Object[] values = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    values[i] = rs.getObject(i + 1);
                }
                builder.append(new Row(meta, values));
            }
            return builder.build();
        });
    }

    private static DataType type(int sqlType) {
        switch (sqlType) {
            case Types.BIGINT:
                return DataType.LongType;
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return DataType.IntegerType;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return DataType.BigDecimalType;
            case Types.CHAR:
            case Types.VARCHAR:
                return DataType.StringType;
            case Types.BOOLEAN:
                return DataType.BooleanType;
            case Types.DATE:
            case Types.TIMESTAMP:
                return DataType.DateType;
            default:
                return DataType.AnyType;
        }
    }

    /** Opens a transaction that the thread's statements use until end is called. */
    public static Connection begin() {
        try {
            prepare();
            Connection connection = DriverManager.getConnection(URL);
            connection.setAutoCommit(false);
            TRANSACTIONS.get().push(connection);
            return connection;
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.systemError, e.getMessage());
        }
    }

    /** Commits a transaction opened by begin, and closes it. */
    public static void end(Connection connection) {
        TRANSACTIONS.get().remove(connection);
        try (Connection closing = connection) {
            closing.commit();
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.systemError, e.getMessage());
        }
    }
}

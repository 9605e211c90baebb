/*
 * Drives the plug-in end to end: each test writes settings into config.yml, starts a StandInServer
 * on target/test-server, feeds it console lines, and compares the captured "[to NAME]" output and
 * the rows read back over JDBC. Every table name carries the dwtest_ prefix that start sets, so
 * dropTable can remove dwtest_warns after each test. Before each test, clearDataFolder deletes
 * config.yml and both language files, so the plug-in has to write them again. Tests that restart
 * always stop the running server first, because run, start and dropTable all work on the single
 * server field.
 */
package com.qualalor.dynwarn;

import static org.junit.jupiter.api.Assertions.*;

import host.StandInServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs the plug-in in the stand-in server against the README's MariaDB database, in a table of its own. */
class DynWarnTest {
    private static final File ROOT = new File("target/test-server");
    /**
     * StandInServer puts the data folder at root/plugins/ plus the name from plugin.yml, so this
     * path matches only while that name is DynWarn.
     */
    private static final File DATA = new File(ROOT, "plugins/DynWarn");
    /**
     * Brings Alice and Bob online and gives only Alice the three command nodes, which leaves Bob
     * as the player without rights.
     */
    private static final String[] PLAYERS = {"join Alice", "join Bob", "grant Alice dynwarn.warn",
        "grant Alice dynwarn.warns", "grant Alice dynwarn.unwarn"};
    /**
     * Receives everything the server prints, because start hands it over with autoflush; run
     * resets it, so each call returns only its own output.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void clearDataFolder() {
        // Only these three files are removed, so the tests that check them see what the plug-in
        // itself wrote.
        for (String file : new String[] {"config.yml", "en.yml", "de.yml"}) {
            new File(DATA, file).delete();
        }
    }

    @AfterEach
    void dropTable() throws Exception {
        // Stopping disables the plug-in before the table is dropped over a separate connection.
        server.stop();
        sql("DROP TABLE IF EXISTS dwtest_warns");
    }

    /** Sets these path/value pairs in config.yml (the table prefix first), then starts the server. */
    private DynWarn start(Object... settings) throws Exception {
        // On a test's first start this file is gone and the load gives an empty tree; on a restart
        // it holds what the previous server saved, plus the values set here.
        FileConfiguration config = config("config.yml");
        // Set before the caller's pairs, so a test could override it; dropTable, however, only
        // drops dwtest_warns.
        config.set("MySQL.prefix", "dwtest_");
        // Settings alternate path and value, e.g. ("MySQL.port", 1) sets MySQL.port to the integer
        // 1; an odd count throws ArrayIndexOutOfBoundsException at settings[i + 1].
        for (int i = 0; i < settings.length; i += 2) {
            config.set((String) settings[i], settings[i + 1]);
        }
        config.save(new File(DATA, "config.yml"));
        // Constructing the server loads and enables the plug-in, so config.yml must be saved
        // before this line.
        server = new StandInServer(ROOT, new PrintStream(out, true));
        return (DynWarn) server.plugin;
    }

    private String run(String... lines) {
        out.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return out.toString();
    }

    private FileConfiguration config(String file) {
        return YamlConfiguration.loadConfiguration(new File(DATA, file));
    }

    /** Runs the statement; for a query, its rows as "a,b,c;". */
    private String sql(String sql) throws Exception {
        // Opens its own connection for each call, separate from the plug-in's, as root with an
        // empty password.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/database", "root", "");
                Statement statement = connection.createStatement()) {
            // execute gives false for statements such as DROP TABLE, so those return null; a query
            // with no rows returns the empty string instead.
            if (!statement.execute(sql)) {
                return null;
            }
            ResultSet rs = statement.getResultSet();
            String rows = "";
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // E.g. the rows (1,1) and (2,0) give "1,1;2,0;"; an SQL NULL shows as the text
                    // null.
                    rows += rs.getString(i) + (i < rs.getMetaData().getColumnCount() ? "," : ";");
                }
            }
            return rows;
        }
    }

    @Test
    void enableWritesDefaultsAndTableAndKeepsSetValues() throws Exception {
        // The second start reads the file the first server left, so the asserts prove that
        // enabling keeps a set node while adding the missing defaults and both language files.
        start("optional.permission_warn", "mod.warn");
        server.stop();
        start();
        assertEquals("mod.warn", config("config.yml").getString("optional.permission_warn"));
        assertEquals("3306", config("config.yml").getString("MySQL.port"));
        assertEquals("en.yml", config("config.yml").getString("language.file"));
        assertEquals("Reason", config("en.yml").getString("user.reason"));
        assertEquals("\u00a7cVerwarnung {id} existiert nicht!", config("de.yml").getString("warn.doesnt.exists"));
        // An empty string rather than null means the table exists but holds no rows.
        assertEquals("", sql("SELECT * FROM dwtest_warns"));
        String help = run("help");
        // StandInServer prints help as "/name: description (permission)", so this checks the node
        // the plug-in put on the command.
        assertTrue(help.contains("/warn: warn the player <playername> with the optional reason <reason> (mod.warn)"), help);
        assertTrue(help.contains("/warns: list all warnings from player <playername> (dynwarn.warns)"), help);
    }

    @Test
    void warnStoresRowAndTellsBothPlayers() throws Exception {
        start();
        run(PLAYERS);
        String said = run("Alice /warn Bob spam in chat");
        assertEquals("[to Alice] \u00a7ayou warned Bob. reason: spam in chat\n"
                + "[to Bob] \u00a74you was warned by Alice with reason spam in chat\n", said);
        // The row is stored with deleted at 0.
        assertEquals("Bob,Alice,spam in chat,0;", sql("SELECT username, username_warner, reason, deleted FROM dwtest_warns"));
    }

    @Test
    void warnRejectsUnknownNamesWithOptionalAutocompleter() throws Exception {
        start();
        run(PLAYERS);
        // Bert has played but is offline; the expected list names both players starting with B,
        // Bob before Bert in join order.
        run("join Bert", "quit Bert");
        assertEquals("[to Alice] \u00a7cB played never on this server!\n[to Alice] \u00a7fBob, Bert\n", run("Alice /warn B x"));
        // With no arguments the sender gets the stub's usage line, which PluginCommand sends when
        // the executor returns false.
        assertEquals("[to Alice] /warn <playername> [reason]\n", run("Alice /warn"));
        server.stop();
        start("optional.show_user_autocompleter", false);
        run(PLAYERS);
        // With the autocompleter off, only the error line is expected.
        assertEquals("[to Alice] \u00a7cBo played never on this server!\n", run("Alice /warns Bo"));
        assertEquals("", sql("SELECT * FROM dwtest_warns"));
    }

    @Test
    void warnsListsActiveWarningsOfOnePlayer() throws Exception {
        start();
        run(PLAYERS);
        // The warnings get ids 1, 2 and 3; Bob's listing shows 1 and 3, leaves out Alice's own id
        // 2, and prints the empty reason as nothing after the dash.
        run("Alice /warn Bob spam", "Alice /warn Alice self", "Alice /warn Bob");
        assertEquals("[to Alice] \u00a7fwarnings from Bob:\n[to Alice] [ID] Warner - Reason\n"
                + "[to Alice] [1] Alice - spam\n[to Alice] [3] Alice - \n", run("Alice /warns Bob"));
        // Both no name and two names count as wrong use.
        assertEquals("[to Alice] /warns <playername>\n[to Alice] /warns <playername>\n", run("Alice /warns", "Alice /warns Bob Alice"));
    }

    @Test
    void unwarnDeletesEachKnownIdAndReportsUnknownOnes() throws Exception {
        start();
        run(PLAYERS);
        run("Alice /warn Bob a", "Alice /warn Bob b", "Alice /warn Bob c");
        // Ids are handled in argument order: the unknown 9 is reported, and 1 and 3 are each
        // confirmed to Alice and to Bob.
        assertEquals("[to Alice] \u00a7cthe warn with id doesnt exists: 9\n"
                + "[to Alice] \u00a7ayou removed a warning from Bob with id 1\n"
                + "[to Bob] \u00a7aAlice removed your warning with id 1\n"
                + "[to Alice] \u00a7ayou removed a warning from Bob with id 3\n"
                + "[to Bob] \u00a7aAlice removed your warning with id 3\n", run("Alice /unwarn 9 1 3"));
        // With default settings the rows are deleted, leaving only id 2.
        assertEquals("2;", sql("SELECT id FROM dwtest_warns"));
        assertEquals("[to Alice] /unwarn <id> [id...]\n", run("Alice /unwarn x"));
    }

    @Test
    void unwarnWithoutRemoveEntriesFlagsRowAndWarnsHidesIt() throws Exception {
        start("MySQL.optional.remove_entries", false, "optional.show_user_warn_info", false,
                "optional.show_user_unwarn_info", false);
        run(PLAYERS);
        assertEquals("[to Alice] \u00a7ayou warned Bob. reason: a\n", run("Alice /warn Bob a"));
        assertEquals("[to Alice] \u00a7ayou removed a warning from Bob with id 1\n", run("Alice /unwarn 1"));
        // With remove_entries off, the row stays with deleted set to 1.
        assertEquals("1,1;", sql("SELECT id, deleted FROM dwtest_warns"));
        assertFalse(run("Alice /warns Bob").contains("[1]"));
    }

    @Test
    void commandsNeedTheirNodeOrOperatorRights() throws Exception {
        start();
        run(PLAYERS);
        run("join Carol", "op Carol");
        // Bob has neither the node nor op rights, so the server refuses him before the plug-in
        // sees the command.
        assertEquals("[to Bob] You do not have permission for /warns\n", run("Bob /warns Alice"));
        // Carol passes the server's check as an operator, yet gets the usage line while
        // operator_rights is off.
        assertEquals("[to Carol] /warns <playername>\n", run("Carol /warns Alice"));
        // The console skips the server's permission check but still gets the usage line.
        assertEquals("[to CONSOLE] /warn <playername> [reason]\n", run("/warn Bob x"));
        server.stop();
        start("optional.operator_rights", true);
        run(PLAYERS);
        run("join Carol", "op Carol");
        assertTrue(run("Carol /warns Alice").contains("[ID] Warner - Reason"));
        server.stop();
        System.setProperty("host.noPermissionPlugin", "true");
        DynWarn plugin = start("optional.operator_rights", true);
        System.clearProperty("host.noPermissionPlugin");
        run(PLAYERS);
        run("join Carol", "op Carol");
        // Without a Permission provider, the plug-in stays enabled and lets the operator list
        // warnings.
        assertTrue(plugin.isEnabled());
        assertTrue(run("Carol /warns Alice").contains("[ID] Warner - Reason"));
    }

    @Test
    void germanLanguageFile() throws Exception {
        start("language.file", "de.yml");
        run(PLAYERS);
        assertTrue(run("help").contains("/warns: Listet alle Verwarnungen von Spieler <playername> auf"));
        assertEquals("[to Alice] \u00a7aDu verwarnst Bob. Grund: a\n[to Bob] \u00a74Du wurdest von Alice verwarnt. Grund: a\n",
                run("Alice /warn Bob a"));
    }

    @Test
    void stopClosesTheConnection() throws Exception {
        DynWarn plugin = start();
        server.stop();
        // Reads the plug-in's mysql field directly, which only works while that field is visible
        // within this package.
        assertTrue(plugin.mysql.isClosed());
    }

    @Test
    void unreachableDatabaseDisablesThePlugin() throws Exception {
        DynWarn plugin = start("MySQL.port", 1);
        // Nothing is printed during enable, so no exception escaped setEnabled into the server's
        // stack-trace handler.
        assertEquals("", out.toString());
        run(PLAYERS);
        assertFalse(plugin.isEnabled());
        // This refusal comes from the server's dispatch, not from the plug-in.
        assertEquals("[to Alice] /warn is refused: the plug-in is disabled\n", run("Alice /warn Bob x"));
    }
}

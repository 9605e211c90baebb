/*
 * A Bukkit plugin that records player warnings in a MySQL table and serves the /warn, /unwarn and
 * /warns command executors. On enable it registers the three executors and fills any missing
 * settings into config.yml, en.yml and de.yml. It then loads the language file named by
 * language.file into translationConfig, where the executors read their messages. Every database
 * method runs through the one shared connection in mysql and calls checkConnection first.
 * canPlayerUseCmd grants a command to operators when allowed, otherwise through the Vault provider
 * in perms.
 */
package com.qualalor.dynwarn;

import com.qualalor.utils.ConfigAccessor;
import com.mysql.jdbc.Connection;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class DynWarn extends JavaPlugin implements Listener {

    /**
     * Holds whichever language file was opened last; once onEnable finishes it is the file named
     * by language.file, and every executor reads its messages from it.
     */
    public ConfigAccessor translationConfig = null;
    /**
     * One connection shared by all database methods, opened on demand by checkConnection and
     * closed in onDisable.
     */
    public Connection mysql = null;
    /**
     * Stays null when no Vault provider is registered; perms.has then throws inside
     * canPlayerUseCmd, whose catch turns that into false.
     */
    public static Permission perms = null;

    @Override
    public void onEnable() {
        System.out.println("[DynWarn] by Ravenholt activated...");
        // Each executor gets this instance so it can reach config, translations and the database
        // methods.
        getCommand("warn").setExecutor(new warnCommand(this));
        getCommand("unwarn").setExecutor(new unwarnCommand(this));
        getCommand("warns").setExecutor(new warnsCommand(this));

        // createCorrectDefault only writes keys that are missing, so values already set in
        // config.yml survive, and saveConfig then writes the merged result back.
        FileConfiguration config = this.getConfig();
        createCorrectDefault(config, "MySQL.server", "localhost");
        createCorrectDefault(config, "MySQL.port", 3306);
        createCorrectDefault(config, "MySQL.database", "database");
        createCorrectDefault(config, "MySQL.username", "root");
        createCorrectDefault(config, "MySQL.password", "");
        createCorrectDefault(config, "MySQL.prefix", "ew_");
        createCorrectDefault(config, "MySQL.optional.remove_entries", true);
        createCorrectDefault(config, "language.file", "en.yml");
        createCorrectDefault(config, "optional.show_user_warn_info", true);
        createCorrectDefault(config, "optional.show_user_unwarn_info", true);
        createCorrectDefault(config, "optional.permission_warn", "dynwarn.warn");
        createCorrectDefault(config, "optional.permission_unwarn", "dynwarn.unwarn");
        createCorrectDefault(config, "optional.permission_warns", "dynwarn.warns");
        createCorrectDefault(config, "optional.operator_rights", false);
        createCorrectDefault(config, "optional.show_user_autocompleter", true);
        this.saveConfig();
		// The permission node each command requires is read from config, so changing
		// optional.permission_warn and its siblings changes what Bukkit checks.
		getCommand("warn").setPermission(config.getString("optional.permission_warn"));
        getCommand("unwarn").setPermission(config.getString("optional.permission_unwarn"));
        getCommand("warns").setPermission(config.getString("optional.permission_warns"));
        
        // en.yml and de.yml are each opened, given any missing message keys and saved, so both
        // exist with every key. The {player}, {reason} and {id} placeholders are replaced by the
        // executors.
        translationConfig = new ConfigAccessor(this, "en.yml");
        config = translationConfig.getConfig();
        createCorrectDefault(config, "help.warn", "warn the player <playername> with the optional reason <reason>");
        createCorrectDefault(config, "help.unwarn", "removes the warning with id <id> from player <playername> Before use /warns");
        createCorrectDefault(config, "help.warns", "list all warnings from player <playername>");
        // Adding a ChatColor stores its colour code inside the saved text, so the colour comes out
        // of the file.
        createCorrectDefault(config, "user.get_warn", ChatColor.DARK_RED + "you was warned by {player} with reason {reason}");
        createCorrectDefault(config, "user.warn_user", ChatColor.GREEN + "you warned {player}. reason: {reason}");
        createCorrectDefault(config, "user.list_warns", ChatColor.WHITE + "warnings from {player}:");
        createCorrectDefault(config, "user.unwarn_user", ChatColor.GREEN + "you removed a warning from {player} with id {id}");
        createCorrectDefault(config, "user.get_unwarn", ChatColor.GREEN + "{player} removed your warning with id {id}");
        createCorrectDefault(config, "user.never.played", ChatColor.RED + "{player} played never on this server!");
        createCorrectDefault(config, "warn.doesnt.exists", ChatColor.RED + "the warn with id doesnt exists: {id}");
        createCorrectDefault(config, "user.warner", "Warner");
        createCorrectDefault(config, "user.reason", "Reason");
        translationConfig.saveConfig();
        
        translationConfig = new ConfigAccessor(this, "de.yml");
        config = translationConfig.getConfig();
        createCorrectDefault(config, "help.warn", "Verwarnt den Spieler <playername> mit einem optionalem Grund <reason>");
        createCorrectDefault(config, "help.unwarn", "Entfernt eine Verwarnung mit der ID <id>. Benutze vorher /warns <player>.");
        createCorrectDefault(config, "help.warns", "Listet alle Verwarnungen von Spieler <playername> auf");
        createCorrectDefault(config, "user.get_warn", ChatColor.DARK_RED + "Du wurdest von {player} verwarnt. Grund: {reason}");
        createCorrectDefault(config, "user.warn_user", ChatColor.GREEN + "Du verwarnst {player}. Grund: {reason}");
        createCorrectDefault(config, "user.list_warns", ChatColor.WHITE + "Verwarnungen von {player}:");
        createCorrectDefault(config, "user.unwarn_user", ChatColor.GREEN + "Du hast die Verwarnung {id} von {player} entfernt");
        createCorrectDefault(config, "user.get_unwarn", ChatColor.GREEN + "{player} hat deine Verwarnung mit ID {id} entfernt");
        createCorrectDefault(config, "user.never.played", ChatColor.RED + "{player} existiert nicht!");
        createCorrectDefault(config, "warn.doesnt.exists", ChatColor.RED + "Verwarnung {id} existiert nicht!");
        createCorrectDefault(config, "user.warner", "Verwarner");
        createCorrectDefault(config, "user.reason", "Grund");
        translationConfig.saveConfig();

        // This is opened after both defaults are saved, so a language.file of en.yml or de.yml
        // finds every key; any other file name gets no defaults here.
        translationConfig = new ConfigAccessor(this, this.getConfig().getString("language.file"));

        // Command help text comes from the chosen language's help keys.
        getCommand("warn").setDescription(translationConfig.getConfig().getString("help.warn"));
        getCommand("unwarn").setDescription(translationConfig.getConfig().getString("help.unwarn"));
        getCommand("warns").setDescription(translationConfig.getConfig().getString("help.warns"));
        


        // createTable goes through checkConnection, which disables the plugin if MySQL cannot be
        // reached.
        createTable();
		setupPermissions();
    }

    @Override
    public void onDisable() {
        System.out.println("[DynWarn] by Ravenholt deactivated...");

        try {
            // Only a connection that exists and answers isValid is closed; a SQLException while
            // closing is ignored.
            if (mysql != null && mysql.isValid(1000)) {
                mysql.close();
            }
        } catch (SQLException ex) {
        }
    }
	
	/**
	 * The provider is kept in the static perms field that canPlayerUseCmd reads. Without a
	 * registered provider false is returned and perms is left as it was.
	 */
	private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
        if (rsp == null) {
            return false;
        }
        perms = rsp.getProvider();
        return perms != null;
    }


    /**
     * Returns true only when the key was missing and has been set to value; a key that is already
     * set, whatever its type, is left alone and false is returned.
     */
    public boolean createCorrectDefault(FileConfiguration config, String path, Object value) {
        if (!config.isSet(path)) {
            config.set(path, value);
            return true;
        }
        return false;
    }

    public boolean checkConnection() {
        boolean status = false;
        try {
            if ((mysql == null) || (!mysql.isValid(1000))) {
                if (this.getConfig().getString("MySQL.server").equalsIgnoreCase("mysql")) {
                    mysql = (Connection) DriverManager.getConnection("jdbc:mysql://" + this.getConfig().getString("MySQL.server") + ":" + this.getConfig().getString("MySQL.port") + "/" + this.getConfig().getString("MySQL.database"), this.getConfig().getString("MySQL.username"), this.getConfig().getString("MySQL.password"));
                } else {
                    mysql = (Connection) DriverManager.getConnection("jdbc:mysql://" + this.getConfig().getString("MySQL.server") + ":" + this.getConfig().getString("MySQL.port") + "/" + this.getConfig().getString("MySQL.database"), this.getConfig().getString("MySQL.username"), this.getConfig().getString("MySQL.password"));
                }
                Logger.getLogger(DynWarn.class.getName()).log(Level.INFO, "[DynWarn] connected to mysql successfully");
                // re-check the freshly opened connection
                return checkConnection();
            } else {
                status = true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(DynWarn.class.getName()).log(Level.SEVERE, null, ex);
        }

        // A SQLException, or a connection that never passes, ends here with status false, and the
        // plugin disables itself through its loader.
        if (!status) {
            this.getPluginLoader().disablePlugin(this);
        }
        return status;
    }

    /**
     * Returns false without touching the database when checkConnection fails. It looks the table
     * up in the connection's metadata and creates it only when the lookup finds nothing.
     */
    public boolean createTable() {
        PreparedStatement query;
        if (!checkConnection()) {
            return false;
        }
        try {
            DatabaseMetaData dbm = mysql.getMetaData();
            // The table name is the configured prefix followed by "warns", for example ew_warns
            // with the default prefix; every other query builds the same name.
            ResultSet tables = dbm.getTables(null, null, this.getConfig().getString("MySQL.prefix") + "warns", null);
            if (!tables.next()) {
                // date receives UNIX_TIMESTAMP() seconds from warnPlayer; deleted is 0 for an
                // active warning and 1 for one removed while remove_entries is false.
                String sql = ""
                        + "CREATE TABLE IF NOT EXISTS `" + this.getConfig().getString("MySQL.prefix") + "warns` (\n"
                        + "\t\t\t`id` int(11) NOT NULL AUTO_INCREMENT,\n"
                        + "\t\t\t`username` varchar(255) NOT NULL,\n"
                        + "\t\t\t`username_warner` varchar(255) NOT NULL,\n"
                        + "\t\t\t`reason` varchar(255) NOT NULL,\n"
                        + "\t\t\t`date` int(11) NOT NULL,\n"
                        + "\t\t\t`deleted` tinyint(1) NOT NULL,\n"
                        + "\t\t\tPRIMARY KEY (`id`)\n"
                        + "\t\t);";
                query = mysql.prepareStatement(sql);
                query.execute();
                query.close();
                Logger.getLogger(DynWarn.class.getName()).log(Level.INFO, "[DynWarn] created table " + this.getConfig().getString("MySQL.prefix") + "warns successfully");
            }
            tables.close();

            return true;
        } catch (SQLException ex) {
            Logger.getLogger(DynWarn.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    /**
     * Inserts one active row holding both names and the reason, which is an empty string when none
     * was typed; the database fills in date. Returns true after execute and false on SQLException.
     */
    public boolean warnPlayer(OfflinePlayer p, String reason, OfflinePlayer fromP) {
        checkConnection();
        try {
            String sql = "INSERT INTO `" + this.getConfig().getString("MySQL.prefix") + "warns` (`username`, `username_warner`, `reason`, `date`, `deleted`) VALUES (?, ?, ?, UNIX_TIMESTAMP(), 0);";
            PreparedStatement query = mysql.prepareStatement(sql);

            query.setString(1, p.getName());
            query.setString(2, fromP.getName());
            query.setString(3, reason);

            query.execute();
            query.close();

            return true;
        } catch (SQLException ex) {
            Logger.getLogger(DynWarn.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    public boolean unwarnPlayer(Integer id) {
        String sql;
        checkConnection();
        try {
            // MySQL.optional.remove_entries picks between deleting the row and only flagging it
            // with deleted = 1; LIMIT 1 caps either statement at one row.
            if (getConfig().getBoolean("MySQL.optional.remove_entries")) {
                sql = "DELETE FROM `" + this.getConfig().getString("MySQL.prefix") + "warns` WHERE `id` = ? LIMIT 1;";
            } else {
                sql = "UPDATE `" + this.getConfig().getString("MySQL.prefix") + "warns` SET `deleted` = 1 WHERE `id` = ? LIMIT 1;";
            }
            PreparedStatement query = mysql.prepareStatement(sql);
            query.setInt(1, id);
            query.execute();
            // The update count is the number of affected rows, so an id that matches no row
            // returns false.
            if (query.getUpdateCount() > 0) {
                query.close();
                return true;
            }
            query.close();
            return false;
        } catch (SQLException ex) {
            Logger.getLogger(DynWarn.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }

    }

    /**
     * Returns the player named in the row with this id, or null when no row matches or a
     * SQLException occurs. The query does not filter on deleted, so a flagged warning still
     * resolves to its player.
     */
    public OfflinePlayer getPlayerByWarnId(Integer id) {
        String sql;
        checkConnection();
        OfflinePlayer p = null;
        try {
            sql = "SELECT `username` FROM `" + this.getConfig().getString("MySQL.prefix") + "warns` WHERE `id` = ? LIMIT 1;";
            PreparedStatement query = mysql.prepareStatement(sql);
            query.setInt(1, id);
            ResultSet rs = query.executeQuery();

            // With LIMIT 1 at most one row comes back, so p is that row's player or stays null.
            while (rs.next()) {
                p = getServer().getOfflinePlayer(rs.getString("username"));
            }
            rs.close();
            query.close();
        } catch (SQLException ex) {
            Logger.getLogger(DynWarn.class.getName()).log(Level.SEVERE, null, ex);
        }
        return p;
    }

    /**
     * The first element is always a header built from the translation's warner and reason labels,
     * so the list is never empty. Each active row then adds a line such as "[12] Admin - spam".
     * After a SQLException only the rows read so far follow the header.
     */
    public ArrayList<String> getPlayerWarns(OfflinePlayer p) {
        String sql;
        checkConnection();
        ArrayList<String> pWarns = new ArrayList<String>();
        pWarns.add("[ID] " + translationConfig.getConfig().getString("user.warner") + " - " + translationConfig.getConfig().getString("user.reason"));
        try {
            // deleted != 1 leaves out flagged rows. With no % in the pattern, LIKE compares the
            // whole name under the column's collation.
            sql = "SELECT `id`, `username_warner`, `reason` FROM `" + this.getConfig().getString("MySQL.prefix") + "warns` WHERE `deleted` != ? AND `username` LIKE ?;";
            PreparedStatement query = mysql.prepareStatement(sql);
            query.setInt(1, 1);
            // An underscore in a name is escaped, so LIKE matches it only as itself.
            query.setString(2, p.getName().replace("_", "\\_"));
            ResultSet rs = query.executeQuery();

            while (rs.next()) {
                pWarns.add("[" + rs.getInt("id") + "] " + rs.getString("username_warner") + " - " + rs.getString("reason"));
            }
            rs.close();
            query.close();
        } catch (SQLException ex) {
            Logger.getLogger(DynWarn.class.getName()).log(Level.SEVERE, null, ex);
        }
        return pWarns;
    }
	
	/**
	 * Operators pass when optional.operator_rights is true. Otherwise the node is read from
	 * optional.permission_ plus the lower-cased command, so "warn" looks up
	 * optional.permission_warn, which is dynwarn.warn by default. Any exception returns false.
	 */
	public boolean canPlayerUseCmd(Player p, String cmd) {
		try {
			if (getConfig().getBoolean("optional.operator_rights") && p.isOp()) {
				return true;
			}
			if (!perms.has(p, getConfig().getString("optional.permission_"+cmd.toLowerCase()))){
				return false;
			}
			return true;
			
		} catch(Exception e) {
			return false;
		}
	}
}

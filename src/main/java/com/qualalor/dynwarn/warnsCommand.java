/*
 * Handles /warns <player> from a player holding the warns permission. The target is resolved
 * exactly as in /warn. A name that never played gets the error message and optional name
 * suggestions. Otherwise the sender receives the list_warns heading and then each line from
 * getPlayerWarns. Any argument count other than one returns false, as do console senders and a
 * missing permission.
 */
package com.qualalor.dynwarn;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class warnsCommand implements CommandExecutor {
	private DynWarn plugin;

	public warnsCommand (DynWarn plugin) 
	{
		this.plugin = plugin;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if (sender instanceof Player) {
			Player p = (Player) sender;
		
			if (cmd.getName().equalsIgnoreCase("warns") && this.plugin.canPlayerUseCmd(p, cmd.getName())) {
				// Exactly one argument is accepted, so "/warns Bob extra" returns false.
				if(args.length == 1) {
					OfflinePlayer pTo = plugin.getServer().getPlayer(args[0]); 
					
					if (pTo == null) {
						pTo = this.plugin.getServer().getOfflinePlayer(args[0]);
					}
					
					if ((pTo == null) || (!pTo.hasPlayedBefore())) {
						String str = this.plugin.translationConfig.getConfig().getString("user.never.played");
						str = str.replace("{player}", args[0]);
						p.sendMessage(str);
						
						if (this.plugin.getConfig().getBoolean("optional.show_user_autocompleter")) {
							String AutoComplete = "";
							// Lists known names starting with the typed text, comma separated,
							// with the same case-sensitive prefix match as /warn.
							for (OfflinePlayer off : plugin.getServer().getOfflinePlayers()) {
								if (off.getName().startsWith(args[0]))
									AutoComplete += ((AutoComplete.length() < 1)?"":", ") + off.getName();
							}
							p.sendMessage(ChatColor.WHITE + AutoComplete);
						}
						
						return true;
					}
					
					p.sendMessage(this.plugin.translationConfig.getConfig().getString("user.list_warns").replace("{player}", pTo.getName()));
					
					// The first line sent is the column header that getPlayerWarns always puts in
					// front, even when the player has no active warnings.
					for(String str : plugin.getPlayerWarns(pTo)) {
						p.sendMessage(str);
					}
					
					return true;
				}
			}
		} else {
                    return false;
                }
		
		return false;
	}
}

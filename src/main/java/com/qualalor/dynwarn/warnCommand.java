/*
 * Handles /warn <player> [reason...] from a player holding the warn permission. The target is
 * looked up among online players first, then among offline players. A name that never played gets
 * an error message, plus known names starting with the typed text when show_user_autocompleter is
 * on. Otherwise the warning is stored through warnPlayer, the sender is told, and so is the target
 * when online and show_user_warn_info is on. Non-players, a missing permission or no arguments
 * return false.
 */
package com.qualalor.dynwarn;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class warnCommand implements CommandExecutor {
	private DynWarn plugin;

	public warnCommand (DynWarn plugin) 
	{
		this.plugin = plugin;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if (sender instanceof Player) {
			Player p = (Player) sender;
		
			if (cmd.getName().equalsIgnoreCase("warn") && this.plugin.canPlayerUseCmd(p, cmd.getName())) {
				if(args.length > 0) {
					
					OfflinePlayer pTo = plugin.getServer().getPlayer(args[0]); 
					
					if (pTo == null) {
						pTo = this.plugin.getServer().getOfflinePlayer(args[0]);
					}
					
					if ((pTo == null) || (!pTo.hasPlayedBefore())) {
						String str = this.plugin.translationConfig.getConfig().getString("user.never.played");
						str = str.replace("{player}", args[0]);
						p.sendMessage(str);
						
						if (this.plugin.getConfig().getBoolean("optional.show_user_autocompleter")) {
							// Collects known names that begin with the typed text, comma
							// separated; "Al" with Alex and Alice gives "Alex, Alice". The prefix
							// match is case-sensitive.
							String AutoComplete = "";
							for (OfflinePlayer off : plugin.getServer().getOfflinePlayers()) {
								if (off.getName().startsWith(args[0]))
									AutoComplete += ((AutoComplete.length() < 1)?"":", ") + off.getName();
							}
							p.sendMessage(ChatColor.WHITE + AutoComplete);
						}
						
						return true;
					}
					
					String reason = "";
					// Joins the arguments after the name with single spaces; ["Bob", "spam",
					// "chat"] gives "spam chat", and a bare name leaves the reason empty.
					for (int x = 1; x < args.length; x++) {
						reason += ((x==1)?"":" ") + args[x];
					}
					
					if (this.plugin.warnPlayer(pTo, reason, p)) {
						String str = this.plugin.translationConfig.getConfig().getString("user.warn_user");
						str = str.replace("{player}", pTo.getName());
						str = str.replace("{reason}", reason);
						
						p.sendMessage(str);
						
						if (this.plugin.getConfig().getBoolean("optional.show_user_warn_info") && pTo.isOnline()) {
							str = this.plugin.translationConfig.getConfig().getString("user.get_warn");
							str = str.replace("{player}", p.getName());
							str = str.replace("{reason}", reason);
							
							pTo.getPlayer().sendMessage(str);
						}
					}

					// Returns true even when warnPlayer failed, and in that case the sender gets
					// no message.
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * Handles /unwarn with one or more warning ids, given by a player holding the unwarn permission.
 * Each id is looked up to find its player, removed through unwarnPlayer, and reported to the
 * sender. The warned player is told too when online and show_user_unwarn_info is on. Console
 * senders, a missing permission or no arguments return false.
 */
package com.qualalor.dynwarn;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class unwarnCommand implements CommandExecutor {
	private DynWarn plugin;

	public unwarnCommand (DynWarn plugin) 
	{
		this.plugin = plugin;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if (sender instanceof Player) {
			Player p = (Player) sender;
		
			if (cmd.getName().equalsIgnoreCase("unwarn") && this.plugin.canPlayerUseCmd(p, cmd.getName())) {
				if(args.length > 0) {
					try {
						
						OfflinePlayer pTo = null;
						
						for(int x = 0; x < args.length; x++) {
							// The id is looked up before removal so an unknown id can be reported
							// with warn.doesnt.exists and skipped while the remaining ids are
							// still processed.
							pTo = plugin.getPlayerByWarnId(Integer.parseInt(args[x]));

							if (pTo == null) {
								String str = this.plugin.translationConfig.getConfig().getString("warn.doesnt.exists");
								str = str.replace("{id}", args[x]);
								p.sendMessage(str);
								continue;
							}
							
							if(this.plugin.unwarnPlayer(Integer.parseInt(args[x]))) {
								String str = this.plugin.translationConfig.getConfig().getString("user.unwarn_user");
								str = str.replace("{player}", pTo.getName());
								str = str.replace("{id}", args[x]);
								
								p.sendMessage(str);
								
								if (pTo.isOnline() && this.plugin.getConfig().getBoolean("optional.show_user_unwarn_info")) {
									str = this.plugin.translationConfig.getConfig().getString("user.get_unwarn");
									str = str.replace("{player}", p.getName());
                                                                        str = str.replace("{id}", args[x]);
									
									pTo.getPlayer().sendMessage(str);
								}
							}
						}

						return true;
					}  catch(Exception e) {
						return false;
					}
				}
			}
		}
		return false;
	}
}

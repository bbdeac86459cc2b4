/*
 * Supplies the client launcher's menu. getCurrent offers one entry, id 1 for exit, and setLevel
 * with id 1 logs and asks the owner to shut down, while other ids are only logged.
 */
package prirono;

class MenuListener implements Connection2{

	final ClientLauncher owner;

    MenuListener (ClientLauncher owner) {
        this.owner = owner;
    }

	public void start() {}

	public void setLevel(int p) {
		switch (p) {
		case 1://if p == 1 shutdown
			LogFacade.log("{%]iTF", null , 15, ClientLauncher.logTag);
			owner.requestShutdown();
			
			// in debug mode the level is logged as well
			if(!ClientLauncher.debugMode){
				return;
			}
	        
		default:
			LogFacade.log("{%]ViC" + p, null, 15,ClientLauncher.logTag);
		}
		
	}

	public PairList getCurrent() {
		PairList menu;
		(menu = new PairList()).add(1, new FormattedMessage("MenuExit"));
		return menu;
	}

	public void stop() {}

}

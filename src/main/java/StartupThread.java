/**
 * Thread that loads game data through GameScreen.loadData, applies it to its owner, then starts
 * the game.
 */
final class StartupThread extends Thread {

    private GameScreen owner;

    StartupThread(final GameScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.applyLoadedData(GameScreen.loadData());
        GameScreen.startGame(this.owner);
    }
}

package rpg;

/** Run once per frame by the game loop (GameEngine.run). */
public interface Updatable
{
    void onFrame(int width, int height);
}

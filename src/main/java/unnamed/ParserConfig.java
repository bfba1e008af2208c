package unnamed;

/** The settings handed to a FrameParser; the frame layout that it reads has none to set. */
public class ParserConfig {
}

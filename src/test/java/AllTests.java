import org.junit.runner.RunWith;
import org.junit.runners.Suite;

// The user's run first, with the MIDlet's own loop; then the rules, with the loop stopped.
@RunWith(Suite.class)
@Suite.SuiteClasses({FlowTest.class, SplashRulesTest.class, StageTest.class, MovementTest.class})
public class AllTests {
}

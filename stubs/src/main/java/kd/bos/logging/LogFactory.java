/* 平台替身（stand-in）：日志工厂；warn / error 打到 stderr，其余不输出。 */
package kd.bos.logging;

/**
 * 取日志对象。
 */
public class LogFactory {

    public static Log getLog(Class<?> cls) {
        return new StderrLog(cls.getSimpleName());
    }

    /** warn / error 打到 stderr 的日志。 */
    private static final class StderrLog implements Log {

        private final String name;

        StderrLog(String name) {
            this.name = name;
        }

        /**
         * Info messages are dropped in this stub, unlike the platform's log, which records them at
         * info level.
         */
        @Override
        public void info(String msg, Object... args) {
        }

        @Override
        public void warn(String msg, Object... args) {
            print("WARN", msg, args);
        }

        @Override
        public void error(String msg, Object... args) {
            print("ERROR", msg, args);
        }

        private void print(String level, String msg, Object... args) {
            StringBuilder sb = new StringBuilder();
            int arg = 0;
            String text = String.valueOf(msg);
            int from = 0;
            int at;
            while ((at = text.indexOf("{}", from)) >= 0 && args != null && arg < args.length) {
                sb.append(text, from, at).append(args[arg++]);
                from = at + 2;
            }
            sb.append(text.substring(from));
            System.err.println(level + " " + name + " - " + sb);
            if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
                ((Throwable) args[args.length - 1]).printStackTrace();
            }
        }
    }
}

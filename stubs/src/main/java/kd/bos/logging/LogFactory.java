/*
 * Stand-in for the platform's LogFactory: hands each logger on to java.util.logging.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getName());
    }

    public static Log getLog(String name) {
        return new JulLog(Logger.getLogger(name));
    }

    private static final class JulLog implements Log {
        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public boolean isDebugEnabled() {
            return logger.isLoggable(Level.FINE);
        }

        @Override
        public boolean isInfoEnabled() {
            return logger.isLoggable(Level.INFO);
        }

        @Override
        public boolean isErrorEnabled() {
            return logger.isLoggable(Level.SEVERE);
        }

        @Override
        public void debug(String msg, Object... args) {
            log(Level.FINE, msg, args);
        }

        @Override
        public void info(String msg, Object... args) {
            log(Level.INFO, msg, args);
        }

        @Override
        public void warn(String msg, Object... args) {
            log(Level.WARNING, msg, args);
        }

        @Override
        public void warn(Throwable t) {
            logger.log(Level.WARNING, String.valueOf(t.getMessage()), t);
        }

        @Override
        public void error(String msg, Object... args) {
            log(Level.SEVERE, msg, args);
        }

        @Override
        public void error(Throwable t) {
            logger.log(Level.SEVERE, String.valueOf(t.getMessage()), t);
        }

        private void log(Level level, String msg, Object[] args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            Throwable thrown = null;
            int count = args.length;
            if (count > 0 && args[count - 1] instanceof Throwable) {
                thrown = (Throwable) args[count - 1];
                count--;
            }
            StringBuilder text = new StringBuilder();
            int from = 0;
            int arg = 0;
            String pattern = String.valueOf(msg);
            int at;
            while (arg < count && (at = pattern.indexOf("{}", from)) >= 0) {
                text.append(pattern, from, at).append(args[arg++]);
                from = at + 2;
            }
            text.append(pattern.substring(from));
            logger.log(level, text.toString(), thrown);
        }
    }
}

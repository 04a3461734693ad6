/*
 * Boots the Spring context, then fetches the Server bean and starts it; getBean succeeds only if
 * Server is registered as a bean.
 */
package com.valdanix.kks.server;

import com.valdanix.common.VortexApplication;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;

@VortexApplication
public class KksDasApplication {
    public static void main(String[] args) {
        ApplicationContext ctx = SpringApplication.run(KksDasApplication.class, args);

        Server server = ctx.getBean(Server.class);
        server.start();
    }
}

int qsgamesdk_placeholder;

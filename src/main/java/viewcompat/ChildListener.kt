package viewcompat

// A menu provider that a menu host asks to prepare its menus.
interface ChildListener
